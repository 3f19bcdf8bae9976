package app.sbox.kmp.moatv.browse

import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable

/**
 * Clicking only sets dialog visibility to false; the label comes from expiredOkLabel.
 */
internal object ProfilesExpiredOkButton {
    @Composable
    fun Content() { TextButton({ AppViewModel.messageDialog.setVisible(false) }, content = ComposableLambdas.expiredOkLabel) }
}
