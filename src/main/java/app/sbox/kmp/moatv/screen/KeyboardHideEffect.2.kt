package app.sbox.kmp.moatv.screen

class KeyboardHideEffect(private val controller: androidx.compose.ui.platform.SoftwareKeyboardController?) : androidx.compose.runtime.DisposableEffectResult {
    /**
     * A null controller or a failing hide() is swallowed during disposal.
     */
    override fun dispose() {
        try {
            controller!!.hide()
        } catch (e: Exception) {
        }
    }
}
