/*
 * Suspends to look up the groupHintText string from the generated Compose resources and returns
 * it.
 */
package app.sbox.kmp.moatv.dialog

import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.groupHintText
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.compose.resources.getString

class StringResourceLoader {
    suspend fun invokeWithScope(scope: CoroutineScope): String {
        return getString(
            Res.string.groupHintText
        )
    }
}
