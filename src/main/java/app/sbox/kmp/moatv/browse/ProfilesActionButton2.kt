package app.sbox.kmp.moatv.browse

import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable

/**
 * Same dismiss-only action as button 1, labelled by composableSixth instead.
 */
internal object ProfilesActionButton2 {
    @Composable
    fun Content() { TextButton({ AppViewModel.messageDialog.setVisible(false) }, content = ComposableLambdas.composableSixth) }
}
