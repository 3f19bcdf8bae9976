/*
 * Handles the choice of one profile by checking whether the app config given with it has expired.
 * An expired config only shows a dialog with the config's expire message. Otherwise the selected
 * profile code and the config's logo are written into the persisted "appConfig" object and saved.
 * Then the back stack is cleared through the home route and the splash route is opened.
 */
package app.sbox.kmp.moatv.browse

import androidx.navigation.NavHostController
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.dialog_title
import app.sbox.kmp.moatv.channels.MenuRepository
import app.sbox.kmp.moatv.navigation.HomeRoute
import app.sbox.kmp.moatv.navigation.SplashRoute
import com.sbox.common.json.JsonObject
import com.sbox.common.storage.ConfigStore
import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.compose.resources.getString

internal class ExpiryCheck(

    // Resolve Profile Expiry Date

    val appConfig: JsonObject,

    val viewModel: ProfilesViewModel,

    val index: Int,

    val navController: NavHostController

) {

    @OptIn(ExperimentalTime::class)
    suspend fun startAsync(scope: CoroutineScope) {

        // expire_date is read in seconds and scaled to epoch milliseconds, so 1700000000 becomes
        // 1700000000000. A value of 0 is earlier than now, so it counts as expired.
        val expireDate = appConfig.get("expire_date").asLong(0L) * 1000L

        val expireMessage = appConfig.get("expire_msg").stringOr("")

        if (expireDate < Clock.System.now().toEpochMilliseconds())
        {

            Dialogs.current().show(
                getString(Res.string.dialog_title), expireMessage,

                ComposableLambdas.composableFourth

            )

        } else {

            // Stored app config, recreated when missing or unreadable
            val cachedConfig = try {

                ConfigStore.getInstance().get("appConfig").asObject()

            } catch (e: Exception) {

                // The new empty object is stored before use, so the puts below reach the object
                // that ConfigStore.save() writes.
                JsonObject().also {
                    ConfigStore.getInstance().put("appConfig", it)
                }
            }

            // The entry at index must be a String, or the cast throws.
            MenuRepository.getInstance().setCurrentCode(viewModel.profiles[index] as String)

            cachedConfig.put("lastProfileId", MenuRepository.getInstance().currentCode)

            val profileCfg = try {

                // A missing style or logo leaves the saved logo empty rather than failing the
                // selection.
                appConfig.get("style").get("logo").asString()

            } catch (e: Exception) {

                ""

            }

            cachedConfig.put("lastProfileLogo", profileCfg)

            ConfigStore.save()

            // The pop is inclusive, so it removes the home destination and everything above it.
            navController.popBackStack(HomeRoute.route, true)

            navController.navigate(SplashRoute.route) { launchSingleTop = true }

        }
    }
}
