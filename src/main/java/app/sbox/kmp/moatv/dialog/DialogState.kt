/*
 * Holds a dialog's visibility in Compose state, so composables that read isVisible recompose when
 * it changes, plus the dismiss callback that show stores before it makes the dialog visible.
 */
package app.sbox.kmp.moatv.dialog

import androidx.compose.runtime.mutableStateOf

class DialogState {
    private val visibleState = mutableStateOf(false)
    var onDismiss: () -> Unit = ::noOpDismiss
        private set

    val isVisible: Boolean
        get() = visibleState.value

    fun setVisible(value: Boolean) {
        visibleState.value = value
    }

    fun show(
        onDismissAct: () -> Unit = ::noOpAction
    ) {
        onDismiss = onDismissAct
        setVisible(true)
    }

    private fun noOpAction() {}

    private fun noOpDismiss() {}
}
