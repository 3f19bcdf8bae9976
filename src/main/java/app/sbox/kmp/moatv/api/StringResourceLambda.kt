/*
 * A suspending function object that ignores its CoroutineScope argument and returns the generated
 * app_name string resource.
 */
package app.sbox.kmp.moatv.api

import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.app_name
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.compose.resources.getString

internal object StringResourceLambda : suspend (CoroutineScope) -> String {
    override suspend operator fun invoke(
        p1: CoroutineScope,
    ): String {
        return getString(Res.string.app_name)
    }
}
