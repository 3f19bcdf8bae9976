package app.sbox.kmp.moatv.browse

import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable

/**
 * Same dismiss-only action as ProfilesExpiredOkButton, labelled by removeCancelLabel instead.
 */
internal object ProfilesRemoveCancelButton {
    @Composable
    fun Content() { TextButton({ AppViewModel.messageDialog.setVisible(false) }, content = ComposableLambdas.removeCancelLabel) }
}
