/*
 * Draws a text button whose label comes from titleLambda, which renders the bold done text.
 */
package app.sbox.kmp.moatv.dialog

import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable

object DoneButtonContent {
    @Composable
    fun buttonContent() {
        TextButton(
            {},
            content = ChannelGroupDialogLambdas.titleLambda
        )
    }
}
