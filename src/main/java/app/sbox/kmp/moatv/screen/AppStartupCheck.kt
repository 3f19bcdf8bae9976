/*
 * Runs the startup sequence. It recovers profiles on Dispatchers.IO, and if the response's errCode
 * is not 200 it shows an error dialog and stops. Otherwise it reads the menu cache's "map" and
 * "list" entries, stamps the expiry and prepay code onto the first listed profile, and makes that
 * profile current. It then either offers an app update or sets the host's activationCode to
 * "load". The error and empty-list paths return without assigning activationCode.
 */
package app.sbox.kmp.moatv.screen

import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.error_message
import moatv.composeapp.generated.resources.error_title
import app.sbox.kmp.moatv.browse.AppViewModel
import app.sbox.kmp.moatv.browse.SplashViewModel
import app.sbox.kmp.moatv.channels.MenuRepository
import com.sbox.common.json.JsonObject
import com.sbox.common.storage.ConfigStore
import com.sbox.common.utils.SystemBarsController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import org.jetbrains.compose.resources.getString

class AppStartupCheck(private val callbackHost: SplashViewModel) {

    suspend fun runSuspend(scope: CoroutineScope) {
        SplashViewModel.setLoading(false)

        // The result is cast to JsonObject, so a result of any other type throws
        // ClassCastException here.
        val resp = scope.async(Dispatchers.IO) {
            DataPreloader().runSuspend(this)
        }.await() as JsonObject

        // 200 is passed as asInt's default value, so that default counts as success.
        val errCode = resp.get("errCode").asInt(200)
        if (errCode != 200) {
            // The error dialog is raised from Dispatchers.Main, and startup stops here.
            withContext(Dispatchers.Main) {
                StartupErrorDialog().runSuspend(this)
            }
            return
        }

        val mapValue = MenuRepository.getInstance().cache["map"].value()
        // The cache entries must be a HashMap and an ArrayList; any other type throws
        // IllegalArgumentException naming the value.
        val map = mapValue as? HashMap<String, JsonObject>
            ?: throw IllegalArgumentException("Value is not of type ${HashMap::class.simpleName}: $mapValue")
        val listValue = MenuRepository.getInstance().cache["list"].value()
        val list = listValue as? ArrayList<String>
            ?: throw IllegalArgumentException("Value is not of type ${ArrayList::class.simpleName}: $listValue")
        // Missing or unreadable app config is replaced by an empty one
        val appConfig = try {
            ConfigStore.getInstance().get("appConfig").asObject()
        } catch (e: Exception) {
            val fallback = JsonObject()
            ConfigStore.getInstance().put("appConfig", fallback)
            fallback
        }

        // An empty list makes list[0] throw, which becomes "", so an empty list and an empty first
        // entry take the same path.
        val firstSelectable = try { list[0] } catch (e: Exception) { "" }
        if (firstSelectable.isEmpty()) {
            // A retry error is raised only when the repository reports pending state; otherwise
            // startup returns silently.
            if (MenuRepository.getInstance().getPendingState().isNotEmpty()) {
                AppViewModel.getPreferences().setError(
                    getString(Res.string.error_title),
                    getString(Res.string.error_message),
                    InputSlots.retry(),
                    onConfirm = {
                        resetState()
                    },
                )
            }
            return
        }

        try {
            // Expiry is divided by 1000, e.g. 1700000000000 becomes 1700000000. Any failure here,
            // including a missing profile hitting !!, is ignored, and the current code is still
            // set below.
            val profile = map.get(firstSelectable)!!
            profile.put(
                "expire_date",
                MenuRepository.getInstance().getHomeInfo().get("expiry").asLong(0L) / 1000
            )
            profile.put("active_code", MenuRepository.getInstance().getHomeInfo().get("prepayCode").asString(""))
        } catch (e: Exception) {
        }
        MenuRepository.getInstance().setCurrentCode(firstSelectable)

        // Offer an update first when a newer app version is available
        try {
            val latest = resp.get("latestApp").asObject()
            val latestVer = latest.get("version").asString("0.0.0")
            val current = SystemBarsController.getInstance().getAppVersion()
            // A negative comparison shows the update prompt, and activationCode is set to "load"
            // only from its callback; any exception in this block falls through to the direct
            // assignment.
            if (MenuRepository.getInstance().compareVersions(current, latestVer) < 0) {
                AppViewModel.analytics.showUpdate(latest) {
                    callbackHost.activationCode = "load"
                }
                return
            }
        } catch (e: Exception) {
        }

        callbackHost.activationCode = "load"
    }

    /**
     * Retry confirmation handler: hides the preferences dialog, then restores the system bars.
     */
    private fun resetState() {
        AppViewModel.getPreferences().setVisible(false)
        SystemBarsController.getInstance().restore()
    }
}
