package app.sbox.kmp.moatv.browse

import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable

/**
 * Clicking just sets dialog visibility to false; composableEighth supplies the label.
 */
internal object ProfilesActionButton3 {
    @Composable
    fun Content() { TextButton({ AppViewModel.messageDialog.setVisible(false) }, content = ComposableLambdas.composableEighth) }
}
