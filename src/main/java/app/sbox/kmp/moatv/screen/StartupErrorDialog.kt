package app.sbox.kmp.moatv.screen

import app.resources.Strings
import app.sbox.kmp.moatv.browse.AppViewModel
import com.sbox.common.utils.SystemBarsController
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.compose.resources.getString

/**
 * Reports a startup error with only an OK action; confirming hides the dialog and restores the
 * system bars, with no retry.
 */
class StartupErrorDialog {

    suspend fun runSuspend(scope: CoroutineScope) {
        AppViewModel.getPreferences().setError(
            getString(Strings.title()),
            getString(Strings.body()),
            InputSlots.ok(),
            onConfirm = {
                resetState()
            },
        )
    }

    private fun resetState() {
        AppViewModel.getPreferences().setVisible(false)
        SystemBarsController.get().restore()
    }
}
