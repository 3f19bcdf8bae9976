/*
 * Button labelled by titleTextLambda whose click calls setVisible(false) on
 * AppViewModel.messageDialog first, then restore() on the shared SystemBarsController instance.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import app.sbox.kmp.moatv.browse.AppViewModel
import com.sbox.common.utils.SystemBarsController

internal object SplashFirstButtonLambda {
    @Composable
    fun content() {
        TextButton(onClick = {
            AppViewModel.messageDialog.setVisible(false)
            SystemBarsController.getInstance().restore()
        }, content = SplashLambdas.titleTextLambda)
    }
}
