package app.sbox.kmp.moatv

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Alarm
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.app_name
import app.sbox.kmp.moatv.browse.AppViewModel
import app.sbox.kmp.moatv.browse.PlayerViewModel
import app.sbox.kmp.moatv.browse.VideoPlayerViewModel
import app.sbox.kmp.moatv.browse.SplashViewModel
import app.sbox.kmp.moatv.channels.MenuRepository
import app.sbox.kmp.moatv.navigation.HomeRoute
import app.sbox.kmp.moatv.navigation.LiveTvPlayerRoute
import app.sbox.kmp.moatv.navigation.SplashRoute
import app.sbox.kmp.moatv.navigation.VideoPlayerRoute
import app.sbox.kmp.moatv.screen.SplashLambdas
import app.sbox.kmp.moatv.secure5.GoblinBootstrap
import com.sbox.common.data.DebugConfig
import com.sbox.common.json.JsonObject
import com.sbox.common.storage.ConfigStore
import com.sbox.common.alarm.DataMapper
import com.sbox.common.ui.MemoryCache
import com.sbox.common.utils.SystemBarsController
import io.github.aakira.napier.DebugAntilog
import io.github.aakira.napier.Napier
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.getString

class AppCommandHandler(private val navController: NavHostController) {

    /**
     * Turns on Napier debug logging only when AppInfo.isEnabled() is true, then runs
     * GoblinBootstrap.init(), then registers two callbacks. The callbacks do nothing until their
     * sources deliver JSON, so this call only wires them up.
     */
    internal suspend fun runSuspend(scope: CoroutineScope) {
        // debug logging
        if (AppInfo.isEnabled()) {
            Napier.base(DebugAntilog())
        }

        GoblinBootstrap.init()

        // Notify event listener
        DataMapper.eventSource().addListener { json ->
            val act = json.get("action").asString("").lowercase()
            if (act == "showNoti".lowercase()) {
                // Any exception in this branch is caught and dropped, so a malformed command shows
                // nothing and logs nothing.
                try {
                    val content = json.get("content").asObject()
                    // The name falls back from name to title to the app_name resource. For
                    // example, {name:"", title:"News"} gives "News", and two empty fields give the
                    // app name.
                    val contentName = content.get("name").asString("")
                        .ifEmpty { content.get("title").asString("") }
                    val name = contentName
                        .ifEmpty { runBlocking { getString(Res.string.app_name) } }

                    // The title is HTML markup that shows the name in bold coloured brackets
                    // followed by a line break. The body comes from the top-level "msg", not from
                    // content.
                    AppViewModel.notification.show(
                        title = "<b>[ <font color=\"#2a7de2\">$name</font> ]</b><br>",
                        body = json.get("msg").asString(""),
                        icon = Icons.Rounded.Alarm
                    )
                }catch (ex: Exception){}
            } else if (act == "showSysNoti".lowercase()) {
                try {
                    val content = json.get("content").asObject()
                    // This uses the same three-step name fallback as showNoti, but the result goes
                    // to the system bar as plain text.
                    val name = content.get("name").asString("").ifEmpty { content.get("title").asString("") }.ifEmpty { runBlocking { getString(Res.string.app_name) } }
                    // Unlike showNoti, the message here is read from inside the content object.
                    SystemBarsController.getInstance().show(name, content.get("msg").asString(""))
                }catch (ex: Exception){}
            } else if (act == "playLive".lowercase()) {
                try{
                    // Pops back to Home and keeps Home on the stack. The thread then blocks for
                    // 500 ms before the player state is set and the navigation runs.
                    navController.popBackStack(HomeRoute.route, inclusive = false, saveState = false)
                    runBlocking {
                        delay(500)
                    }
                    // lastSelected is assigned before navigate, so it is already in place when
                    // LiveTvPlayerRoute is entered.
                    PlayerViewModel.lastSelected = (JsonObject().apply {
                        put("type", "live")
                        put("chId", json.get("chId").asString())
                    })
                    // launchSingleTop stops a second player entry from stacking if the player is
                    // already on top.
                    navController.navigate(LiveTvPlayerRoute.route) {
                        launchSingleTop = true
                    }
                }catch (ex: Exception){}
            } else if (act == "playAddon".lowercase()){

                try {
                    val content = json.get("content").asObject()
                    navController.popBackStack(HomeRoute.route, inclusive = false, saveState = false)
                    runBlocking {
                        delay(500)
                    }
                    // The whole content object is stored under "vod", and its type is marked "vod"
                    // for VideoPlayerViewModel.
                    VideoPlayerViewModel.Companion.sharedParams = JsonObject().apply {
                        put("type", "vod")
                        put("vod", content)
                    }
                    navController.navigate(VideoPlayerRoute.route) {
                        launchSingleTop = true
                    }
                }catch (ex: Exception){}
            }
        }

        // UI event listener
        DebugConfig.FeatureFlags.setUiHandler { json ->
            val typ = json.get("type").asString("").lowercase()
            // Type and action are both lowercased, so "goSplash" matches "gosplash". The
            // clearLoginData literal is lowercased with Locale.ROOT and compares as
            // "clearlogindata".
            val action = json.get("action").asString("").lowercase()
            if (typ == "pincode") {
                if (action == "show") {
                    // The callbacks arrive as raw function objects inside JSON values. Any value
                    // of another type falls back to a no-op. Note that onResult is read from the
                    // "onStateChanged" key.
                    AppViewModel.pinDialog.show(
                        onDismiss = json.get("onDismiss").value() as? (() -> Unit) ?: {},
                        onResult = json.get("onStateChanged").value() as? ((JsonObject) -> Unit) ?: {}
                    )
                } else if (action == "hide") {
                    AppViewModel.pinDialog.setVisible(false)
                }
            } else if (typ == "alert") {
                if (action == "show") {
                    // The app_name fallback is resolved eagerly, so it runs even when "title" is
                    // present. Missing buttons fall back to the splash screen's buttons.
                    AppViewModel.messageDialog.show(
                        title = json.get("title").asString(runBlocking { org.jetbrains.compose.resources.getString(Res.string.app_name) }),
                        msg = json.get("msg").asString(""),
                        confirmButton = (json.get("confirmButton").value() as? @Composable () -> Unit) ?: SplashLambdas.firstButtonLambda,
                        dismissButton = (json.get("dismissButton").value() as? @Composable () -> Unit) ?: SplashLambdas.secondButtonLambda,
                        onDismiss = json.get("onDismiss").value() as? (() -> Unit) ?: {}
                    )
                } else if (action == "hide") {
                    AppViewModel.messageDialog.setVisible(false)
                }
            } else if (typ == "gosplash") {
                // This uses AppViewModel.navController, not the constructor's controller. If it is
                // null, the gosplash branch does nothing.
                val nav = AppViewModel.navController
                // inclusive = true removes Home as well, so Splash is not stacked above it.
                nav?.popBackStack(HomeRoute.route, inclusive = true, saveState = false)
                nav?.navigate(SplashRoute.route) {
                    launchSingleTop = true
                }
            } else if (typ == "clearLoginData".lowercase(Locale.ROOT)) {

                // If reading or converting appConfig throws, a new empty object is stored under
                // "appConfig" and edited in its place.
                val conf = try { ConfigStore.getInstance().get("appConfig").asObject() } catch (_: Exception) { JsonObject().also { ConfigStore.getInstance().set("appConfig", it) } }

                // Turns on splash loading and clears the pending menu state before the profile
                // fields are blanked.
                SplashViewModel.Companion.setLoading(true)
                MenuRepository.getInstance().setPendingState(JsonObject())
                conf.set("lastProfileId", "")
                conf.set("lastProfileLogo", "")
                // Writes the blanked lastProfileId and lastProfileLogo to storage. Without this
                // call the edits would stay only on the in-memory object.
                ConfigStore.save()

            }
        }
    }
}
