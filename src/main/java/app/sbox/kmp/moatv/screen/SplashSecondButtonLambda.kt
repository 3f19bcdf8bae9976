package app.sbox.kmp.moatv.screen

import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import app.sbox.kmp.moatv.browse.AppViewModel
import com.sbox.common.utils.SystemBarsController

internal object SplashSecondButtonLambda {
    @Composable
    fun content() {
        // Label comes from labelTextLambda, which renders SplashLabelTextLambda; onClick matches
        // the other two splash buttons.
        TextButton(onClick = {
            AppViewModel.messageDialog.setVisible(false)
            SystemBarsController.getInstance().restore()
        }, content = SplashLambdas.labelTextLambda)
    }
}
