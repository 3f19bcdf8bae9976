/*
 * Suspends while the code picker title is looked up in Compose resources, returning it as a plain
 * string.
 */
package app.sbox.kmp.moatv.screen

import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.codePickerTitle
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.compose.resources.getString

class StringResourceLoader {
    suspend fun invokeInScope(scope: CoroutineScope): String {
        return getString(
            resource = Res.string.codePickerTitle
        )
    }
}
