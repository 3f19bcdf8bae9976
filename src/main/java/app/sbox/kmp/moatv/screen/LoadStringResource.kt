/*
 * Fetches the localized codePickerTitle string; getString suspends, so callers need a coroutine.
 */
package app.sbox.kmp.moatv.screen

import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.codePickerTitle
import org.jetbrains.compose.resources.getString

class LoadStringResource {
    suspend fun runInScope() = getString(Res.string.codePickerTitle)
}
