package app.sbox.kmp.moatv.api

import app.resources.EmptyHolderTwo
import app.resources.Strings
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.compose.resources.getString

internal object StringResourceLambda : suspend CoroutineScope.() -> String {
    override suspend operator fun invoke(
        p1: CoroutineScope,
    ): String {
        return getString(EmptyHolderTwo.getStringResource(Strings))
    }
}
