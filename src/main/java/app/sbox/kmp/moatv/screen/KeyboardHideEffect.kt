/*
 * Hides the software keyboard when its DisposableEffect leaves composition or restarts.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.platform.SoftwareKeyboardController

class KeyboardHideEffect(
    private val controller: SoftwareKeyboardController?
) : DisposableEffectResult {

    override fun dispose() {
        // A null controller skips hiding, and exceptions thrown by hide are swallowed.
        try { controller?.hide() } catch (_: Exception) {}
    }
}
