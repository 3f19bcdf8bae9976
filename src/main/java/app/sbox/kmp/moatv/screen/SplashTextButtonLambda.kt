/*
 * Button labelled by bodyTextLambda; a click calls setVisible(false) on
 * AppViewModel.messageDialog, then restore() on SystemBarsController.getInstance(), in that order.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import app.sbox.kmp.moatv.browse.AppViewModel
import com.sbox.common.utils.SystemBarsController

internal object SplashTextButtonLambda {
    @Composable
    fun content() {
        TextButton(onClick = {
            AppViewModel.messageDialog.setVisible(false)
            SystemBarsController.getInstance().restore()
        }, content = SplashLambdas.bodyTextLambda)
    }
}
