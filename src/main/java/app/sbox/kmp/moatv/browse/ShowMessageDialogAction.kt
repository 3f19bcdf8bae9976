/*
 * Shows the shared message dialog with the error title, message and warning icon; its callback
 * navigates up when a nav controller is set.
 */
package app.sbox.kmp.moatv.browse

import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.error_message
import moatv.composeapp.generated.resources.error_title
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.compose.resources.getString

class ShowMessageDialogAction {
    suspend fun execute(scope: CoroutineScope) {
        AppViewModel.messageDialog.show(
            getString(Res.string.error_title), getString(Res.string.error_message), AppIcons.warning
        ) { AppViewModel.navController?.navigateUp() }
    }
}
