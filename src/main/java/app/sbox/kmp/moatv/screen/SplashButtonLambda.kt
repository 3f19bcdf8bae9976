/*
 * Shows the splash dialog's text button, whose click hides the message dialog and restores the
 * system bars.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import app.sbox.kmp.moatv.browse.AppViewModel
import com.sbox.common.utils.SystemBarsController

internal object SplashButtonLambda

@Composable
internal fun SplashButtonLambda.renderButton() {
    // The button label comes from SplashLambdas.subtitleTextLambda.
    TextButton(onClick = { onDismiss() }, content = SplashLambdas.subtitleTextLambda)
}

/**
 * Dismissing hides the alert and shows the system bars again.
 */
private fun onDismiss() {
    AppViewModel.messageDialog.setVisible(false)
    SystemBarsController.getInstance().restore()
}
