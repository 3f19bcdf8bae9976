/*
 * Shows the generic error title and message on AppViewModel's message dialog with an OK input.
 * Confirming hides that dialog and restores the system bars. AppStartupCheck calls it on
 * Dispatchers.Main when profile recovery returns a non-200 errCode.
 */
package app.sbox.kmp.moatv.screen

import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.error_message
import moatv.composeapp.generated.resources.error_title
import app.sbox.kmp.moatv.browse.AppViewModel
import com.sbox.common.utils.SystemBarsController
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.compose.resources.getString

class StartupErrorDialog {

    suspend fun runSuspend(scope: CoroutineScope) {
        AppViewModel.messageDialog.setError(
            getString(Res.string.error_title),
            getString(Res.string.error_message),
            InputSlots.ok(),
            onConfirm = {
                resetState()
            },
        )
    }

    /**
     * Confirmation handler: hides the message dialog before restoring the system bars.
     */
    private fun resetState() {
        AppViewModel.messageDialog.setVisible(false)
        SystemBarsController.getInstance().restore()
    }
}
