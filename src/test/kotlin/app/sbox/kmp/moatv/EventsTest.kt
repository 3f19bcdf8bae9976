/*
 * Drives App() with pushed events, UI and debug commands, watchdog replies and the update dialog,
 * then checks the route, dialogs and shared state each one produces. Events enter through
 * DataMapper's event source and UI commands through the sender DebugConfig.FeatureFlags hands out,
 * both on the UI thread. The test then polls AppViewModel.navController's current route or the
 * semantics tree for the text it expects. The watchdog test runs its own local HTTP server and
 * swaps its reply between steps through an AtomicReference, so each report the app makes sees the
 * code set last. Tests share static state such as AppViewModel.navController, so each one waits on
 * the route it expects rather than assuming where the app starts.
 */
package app.sbox.kmp.moatv

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import app.sbox.kmp.moatv.browse.AppViewModel
import app.sbox.kmp.moatv.browse.PlayerViewModel
import app.sbox.kmp.moatv.browse.VideoPlayerViewModel
import app.sbox.kmp.moatv.browse.SplashViewModel
import com.sbox.common.alarm.DataMapper
import com.sbox.common.data.DebugConfig
import com.sbox.common.json.JsonArray
import com.sbox.common.json.JsonObject
import com.sbox.common.storage.ConfigStore
import com.sun.net.httpserver.HttpServer
import moatv.standin.Keys
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicReference

/** The maker's services send their events on the main thread, as DataMapper's reminders do. */
@OptIn(ExperimentalTestApi::class)
class EventsTest {

    /**
     * Parses the JSON text into a JsonObject and emits it on DataMapper's shared event source
     * inside runOnUiThread, so listeners that navigate or change Compose state run on the UI
     * thread, as they do for the app's own pushes.
     */
    private fun ComposeUiTest.push(event: String) = runOnUiThread { DataMapper.eventSource().emit(JsonObject(event)) }

    /**
     * eventSender() returns a function, which is fetched and then called with the parsed command
     * in the same UI-thread block, so the sender in place at call time is the one that receives
     * it.
     */
    private fun ComposeUiTest.ui(command: String) = runOnUiThread { DebugConfig.FeatureFlags.eventSender()(JsonObject(command)) }

    /** Each App() of earlier tests left its listener on the shared event source, each waiting 0.5 s per play event. */
    private fun ComposeUiTest.waitForRoute(route: String, timeoutMillis: Long = 10_000) {
        // navController is null until App() has composed, so the safe calls keep the condition
        // false instead of throwing. Callers that wait on a player raise the 10 s default to 60 s.
        waitUntil(timeoutMillis = timeoutMillis) { AppViewModel.navController?.currentDestination?.route == route }
        // Waiting for idle after the route matches lets the new destination finish composing
        // before the caller reads its nodes or shared params.
        waitForIdle()
    }

    /**
     * Polls rather than asserting once, because a dialog leaves the tree only after the
     * recomposition that follows the hide command.
     */
    private fun ComposeUiTest.waitUntilGone(text: String) =
        waitUntil(timeoutMillis = 10_000) { onAllNodesWithTextCount(text) == 0 }

    /**
     * Counts matches across the whole tree and returns 0 when there are none, so it works both for
     * the gone-wait and for the greater-than-zero wait on the notice text.
     */
    private fun ComposeUiTest.onAllNodesWithTextCount(text: String) =
        onAllNodes(androidx.compose.ui.test.hasText(text)).fetchSemanticsNodes().size

    /** The alert's button, pressed on the UI thread as the window's clicks are (the buttons navigate). */
    private fun ComposeUiTest.pressOk() = onNodeWithText("OK").performSemanticsAction(SemanticsActions.OnClick)

    @Test
    fun pushEventsShowTheNoticeAndOpenThePlayers() = appTest {
        // Waiting for the activation text confirms that App() has composed and is listening before
        // any push is emitted.
        BehindGate.enter()
        setContent { App() }
        waitUntilShown("Activate this device")
        // A showNoti push carries its text in msg. The test only waits for that text to appear
        // anywhere in the tree, whatever element shows it.
        push("""{"action":"showNoti","content":{"name":"Sports"},"msg":"Match starts now"}""")
        waitUntil(timeoutMillis = 10_000) { onAllNodesWithTextCount("Match starts now") > 0 }
        // playLive with chId 102 must open livetvplayer. The 60 s timeout allows for the listeners
        // of earlier tests each delaying play events.
        push("""{"action":"playLive","chId":"102"}""")
        waitForRoute("livetvplayer", 60_000)
        // The live player's channel is read back from PlayerViewModel's static lastSelected, so
        // the chId from the push must arrive unchanged as the string 102.
        assertEquals("102", PlayerViewModel.lastSelected["chId"].asString())
        // The content object of playAddon becomes the vod entry of
        // VideoPlayerViewModel.sharedParams, which is why its id 201 is read one level deeper than
        // the live channel's chId.
        push("""{"action":"playAddon","content":{"addonId":"xvod","id":"201","title":"Harbor Run"}}""")
        waitForRoute("videoplayer", 60_000)
        assertEquals("201", VideoPlayerViewModel.sharedParams["vod"]["id"].asString())
    }

    @Test
    fun uiAndDebugCommandsShowAndHideDialogsGoToSplashClearTheLoginAndAnswer() = appTest {
        BehindGate.enter()
        // Stores a last profile so that clearLoginData has something to clear. lastProfileId is
        // set to BehindGate.CODE here and expected to read as empty afterwards.
        ConfigStore.getInstance().put("appConfig", JsonObject().put("lastProfileId", BehindGate.CODE).put("lastProfileLogo", "logo"))
        setContent { App() }
        waitUntilShown("Activate this device")
        // alert and pincode use show and hide actions on the same type. Each show is confirmed by
        // its text before the hide is sent, so the gone-wait cannot pass before the dialog ever
        // appeared.
        ui("""{"type":"alert","action":"show","title":"Operator","msg":"Maintenance tonight"}""")
        waitUntilShown("Maintenance tonight")
        ui("""{"type":"alert","action":"hide"}""")
        waitUntilGone("Maintenance tonight")
        ui("""{"type":"pincode","action":"show"}""")
        waitUntilShown("PIN")
        ui("""{"type":"pincode","action":"hide"}""")
        waitUntilGone("PIN")
        // Moving to profiles first gives gosplash a route to leave, so reaching splash shows the
        // command itself moved the app.
        runOnUiThread { AppViewModel.navController!!.navigate("profiles") }
        waitForRoute("profiles")
        ui("""{"type":"gosplash"}""")
        waitForRoute("splash")
        ui("""{"type":"clearLoginData"}""")
        // These checks follow the clearLoginData command with no wait, so they rely on the command
        // updating ConfigStore within its UI-thread call.
        assertEquals("", ConfigStore.getInstance()["appConfig"]["lastProfileId"].asString())
        assertTrue(ConfigStore.getInstance()["pendingState"].asObject().isEmpty())
        // runCommand answers by func name. Here getAppName must give MoaTV and getVersion an empty
        // answer.
        assertEquals("MoaTV", DebugConfig.runCommand(JsonObject().put("func", "getAppName")))
        assertEquals("", DebugConfig.runCommand(JsonObject().put("func", "getVersion")))
    }

    /** The account server's stand-in refuses every watchdog report, so a watchdog host of the test's own answers the codes. */
    @Test
    fun watchdogResultCodesShowTheirDialogs() = appTest {
        // Holds the reply the local watchdog host sends next. The handler reads it on every
        // request, so each report after a swap gets the new code. It starts as 1011 with an
        // operator notice.
        val reply = AtomicReference("""{"result":1011,"operatornoti":"Notice from the watchdog"}""")
        // Port 0 lets the system pick a free port, which is read back through
        // watchdogHost.address.port for the menu's host list.
        val watchdogHost = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/wd/result") { exchange ->
                val body = Keys("bmx").encrypt(reply.get()).toByteArray()
                // The declared length equals the encrypted body's byte count, so the client reads
                // exactly that body.
                exchange.sendResponseHeaders(200, body.size.toLong())
                // use closes the response body, which ends the exchange for this request.
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        try {
            // Points the app's watchdog at this server. The url template holds {host}, the only
            // host entry is this server's address and port, and /wd/result lies under the
            // template's /wd path. wdt is set to 200.
            val menu = BehindGate.menu().put("wdt", 200)
                .put("wd", JsonObject().put("url", "http://{host}/wd").put("hosts", JsonArray().add("127.0.0.1:${watchdogHost.address.port}")))
            val repo = BehindGate.enter(menu)
            setContent { App() }
            waitUntilShown("Activate this device")
            runOnUiThread { AppViewModel.navController!!.navigate("profiles") }
            // Code 1011 raises no dialog to wait for, so the test waits until its operatornoti
            // text appears as operatorNoti in the repository's home info.
            waitUntil(timeoutMillis = 10_000) { repo.getHomeInfo()["homeInfo"]["operatorNoti"].asString("") == "Notice from the watchdog" }
            // 1002 shows msg in a dialog. The reply is reset to 0 before OK is pressed, so the
            // next report does not bring the dialog back.
            reply.set("""{"result":1002,"msg":"Service notice"}""")
            waitUntilShown("Service notice")
            reply.set("""{"result":0}""")
            pressOk()
            waitUntilGone("Service notice")
            // 1001 shows its message, and after OK the app returns to splash.
            reply.set("""{"result":1001,"msg":"Moved to another device"}""")
            waitUntilShown("Moved to another device")
            reply.set("""{"result":0}""")
            pressOk()
            waitForRoute("splash")
            // Goes back to profiles so that the 1004 case also starts from a screen other than
            // splash.
            runOnUiThread { AppViewModel.navController!!.navigate("profiles") }
            reply.set("""{"result":1004,"msg":"Account closed"}""")
            waitUntilShown("Account closed")
            reply.set("""{"result":0}""")
            pressOk()
            // After OK, 1004 both empties the repository's currentCode and returns to splash. The
            // code is waited on before the route.
            waitUntil(timeoutMillis = 10_000) { repo.currentCode.isEmpty() }
            waitForRoute("splash")
        } finally {
            // Stopping in finally with no delay frees the port even when a wait above times out.
            watchdogHost.stop(0)
        }
    }

    @Test
    fun appInfoDialogShowsTheUpdateAndCannotBeClosedWhileItIsAMust() = appTest {
        setContent { App() }
        waitUntilShown("Activate this device")
        runOnUiThread { SplashViewModel.setLoading(false) }
        val latest = JsonObject().put("version", "9.9.9").put("details", "Version 9.9.9 plays faster").put("mustUpdate", true)
        // With mustUpdate true the dialog offers no Back control, so the user cannot dismiss it.
        runOnUiThread { AppViewModel.analytics.showUpdate(latest) {} }
        waitUntilShown("Version 9.9.9 plays faster")
        onNodeWithContentDescription("Back").assertDoesNotExist()
        var dismissed = false
        // The second dialog is built from a copy made through toJsonString, so latest itself keeps
        // mustUpdate true. With mustUpdate false, Back is present, and clicking it must both hide
        // the dialog and run the callback that sets dismissed.
        runOnUiThread { AppViewModel.analytics.showUpdate(JsonObject(latest.toJsonString()).put("mustUpdate", false)) { dismissed = true } }
        onNodeWithContentDescription("Back").performClick()
        waitUntilGone("Version 9.9.9 plays faster")
        assertTrue(dismissed)
    }
}
