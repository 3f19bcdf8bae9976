package app.sbox.kmp.moatv.browse

import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable

/**
 * Clicking just sets dialog visibility to false; removeErrorOkLabel supplies the label.
 */
internal object ProfilesRemoveErrorOkButton {
    @Composable
    fun Content() { TextButton({ AppViewModel.messageDialog.setVisible(false) }, content = ComposableLambdas.removeErrorOkLabel) }
}
