/*
 * Runs the sign-out flow and waits for it to finish. It turns the shared loading flag on, waits
 * for logout on the IO dispatcher, and turns the flag off again. If logout returns true, it clears
 * the stored last-profile fields, saves the config and sends the user to the splash screen. If it
 * returns false, a failure dialog is shown. invoke has to be called from a coroutine.
 */
package app.sbox.kmp.moatv.browse

import androidx.navigation.NavHostController
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.logoutFailedMessage
import moatv.composeapp.generated.resources.logoutTitle
import app.sbox.kmp.moatv.channels.MenuRepository
import app.sbox.kmp.moatv.navigation.HomeRoute
import app.sbox.kmp.moatv.navigation.SplashRoute
import com.sbox.chat.core.ChatClient
import com.sbox.common.json.JsonObject
import com.sbox.common.storage.ConfigStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.jetbrains.compose.resources.getString

class LogoutAction(
    private val navController: NavHostController,
    private val profileRepository: ChatClient,
) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        AppViewModel.setLoading(true)
        // await suspends invoke until logout returns, so the loading flag stays on for the whole
        // call.
        val isSignedIn = coroutineScope.async(Dispatchers.IO) {
            profileRepository.logout()
        }.await()
        AppViewModel.setLoading(false)
        // A false result leaves the stored config untouched and only shows the failure dialog.
        if (isSignedIn) {
            // A missing or unreadable appConfig entry is replaced by a fresh one
            val appConfig: JsonObject = try {
                ConfigStore.getInstance().get("appConfig").asObject()
            } catch (e: Exception) {
                JsonObject().also {
                    ConfigStore.getInstance().put("appConfig", it)
                }
            }
            SplashViewModel.setEnabled(false)
            MenuRepository.getInstance().setPendingState(JsonObject())
            appConfig.put("lastProfileId", "")
            appConfig.put("lastProfileLogo", "")
            // Saving after both fields are emptied makes the cleared profile persist.
            ConfigStore.save()
            // Home is popped inclusively before the splash screen opens, so pressing back from the
            // splash screen cannot return to it.
            navController.popBackStack(HomeRoute.route, true)
            navController.navigate(SplashRoute.route) { launchSingleTop = true }
        } else {
            AppViewModel.messageDialog.show(
                getString(Res.string.logoutTitle),
                getString(Res.string.logoutFailedMessage),
                SettingsComposables.okButton,
            )
        }
    }

}
