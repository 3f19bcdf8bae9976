package app.sbox.kmp.moatv.browse

import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable

/**
 * Clicking only sets dialog visibility to false; the label comes from composableThird.
 */
internal object ProfilesActionButton1 {
    @Composable
    fun Content() { TextButton({ AppViewModel.messageDialog.setVisible(false) }, content = ComposableLambdas.composableThird) }
}
