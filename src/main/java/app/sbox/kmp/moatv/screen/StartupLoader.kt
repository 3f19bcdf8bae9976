/*
 * Runs the splash-screen startup sequence. It refreshes the menu for MenuRepository's current code
 * on the IO dispatcher; a response without errCode is stored and then checked for live channels.
 * On success it loads the pin store, initializes the API client and asks the SplashViewModel to
 * navigate to "start". Either failure shows the shared message dialog with the error title and
 * message and a failure-specific icon. Every async is awaited immediately, so the steps run
 * strictly one after another.
 */
package app.sbox.kmp.moatv.screen

import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.error_message
import moatv.composeapp.generated.resources.error_title
import app.sbox.kmp.moatv.api.ApiClient
import app.sbox.kmp.moatv.browse.AppViewModel
import app.sbox.kmp.moatv.browse.SplashViewModel
import app.sbox.kmp.moatv.channels.MenuRepository
import com.sbox.common.utils.SystemBarsController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.jetbrains.compose.resources.getString

/**
 * Handles the loading flow on the splash screen.
 */
class StartupLoader(private val callback: SplashViewModel) {

    suspend operator fun invoke(scope: CoroutineScope) {

        // Fetch menu for the current code
        val originalUrl = MenuRepository.getInstance().currentCode
        // Async followed at once by await only moves the network call onto Dispatchers.IO, and the
        // caller suspends until the call finishes.
        val fetchResult = scope.async(Dispatchers.IO) {
            FetchStringTask(originalUrl).invoke()
        }.await()

        // Any response carrying errCode counts as a failed fetch, and only responses without it
        // are passed to addCode.
        val hasError = fetchResult.has("errCode")
        if (!hasError) {
            MenuRepository.getInstance().addCode(fetchResult)

            // Load channels if available
            val hasLive = scope.async(Dispatchers.IO) { HasMainLiveCheck().invoke() }.await()
            if (hasLive) {
                // Preload plugins
                MenuRepository.getInstance().plugins
                // The pin store and API client are prepared only after live channels check out,
                // and both finish before navigation is requested.
                MenuRepository.getInstance().pinStore.load()
                ApiClient.Companion.getInstance().initialize()
                callback.navigate("start")
            } else {
                // No live channels: show error dialog
                val errorDialog = AppViewModel.messageDialog
                val msgServerError = getString(Res.string.error_title)
                val msgNetError = getString(Res.string.error_message)

                errorDialog.show(
                    title = msgServerError,
                    msg = msgNetError,
                    icon = InputSlots.noLiveIcon(),
                    onDismiss = { resetPlayerStateOnError() }
                )
            }
        } else {
            // Show error dialog
            val errorDialog = AppViewModel.messageDialog
            val msgServerError = getString(Res.string.error_title)
            val msgNetError = getString(Res.string.error_message)

            errorDialog.show(
                title = msgServerError,
                msg = msgNetError,
                icon = InputSlots.fetchErrorIcon(),
                onDismiss = { resetPlayerStateOnError() }
            )
        }
    }

    /**
     * This is the dismiss action for both error dialogs. It hides the dialog and restores the
     * system bars but does not retry startup.
     */
    private fun resetPlayerStateOnError() {
        AppViewModel.messageDialog.setVisible(false)
        SystemBarsController.getInstance().restore()
    }
}
