/*
 * Opens App() on the settings route with the live channels loaded and a PIN stored, then checks
 * what settings show and that the user's changes reach ConfigStore and ChannelDataManager.
 * openSettings works in a fixed order: data and config first, then the chat clients for
 * AppViewModel, then a cleared navController so that the wait sees the new App(). The stored PIN
 * keys are removed after each test, and the channel filter is reset in finally.
 */
package app.sbox.kmp.moatv

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import app.sbox.kmp.moatv.browse.AppViewModel
import app.sbox.kmp.moatv.channels.ChannelDataManager
import app.sbox.kmp.moatv.screen.HasMainLiveCheck
import com.sbox.chat.core.ChatClient
import com.sbox.chat.core.ChatManager
import com.sbox.chat.di.chatModules
import com.sbox.chat.di.initKoin
import com.sbox.common.json.JsonObject
import com.sbox.common.storage.ConfigStore
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.koin.core.context.GlobalContext

@OptIn(ExperimentalTestApi::class)
class LiveSettingsTest {

    /** Behind the gate with the live channels loaded, the app open on the settings route. */
    private fun ComposeUiTest.openSettings() {
        // runBlocking because enter and the live check both suspend. The channel groups must be
        // loaded before settings can list its packages.
        runBlocking { BehindGate.enter(); HasMainLiveCheck()() }
        ConfigStore.getInstance().set("pinMode", "everyone")
        ConfigStore.getInstance().set("pinCode", "4321")
        // The chat clients that main hands to AppViewModel; logout goes through them.
        if (GlobalContext.getOrNull() == null) initKoin { modules(chatModules()) }
        AppViewModel.init(GlobalContext.get().get<ChatClient>(), GlobalContext.get().get<ChatManager>())
        // Clearing the static controller left by an earlier test makes the next wait see only the
        // one this App() sets.
        AppViewModel.navController = null
        setContent { App() }
        waitUntil(timeoutMillis = 10_000) { AppViewModel.navController != null }
        runOnUiThread { AppViewModel.navController!!.navigate("settings") }
        waitUntil(timeoutMillis = 10_000) { shown("Channel packages") }
    }

    /**
     * Runs after every test, so a PIN stored here does not gate screens in later tests.
     */
    @AfterEach
    fun forgetThePin() = listOf("pinMode", "pinCode").forEach { ConfigStore.getInstance().remove(it) }

    private fun ComposeUiTest.shown(text: String) = onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun settingsShowTheAccountAndKeepThePinModePickedBehindThePin() = runComposeUiTest {
        openSettings()
        listOf(BehindGate.CODE, "Operator notice for tests", "everyone").forEach { assertTrue(shown(it), it) }
        // Changing the PIN mode asks for the PIN first. 4321 matches what openSettings stored, so
        // the mode choices then appear.
        onNodeWithText("PIN mode").performClick()
        waitUntil(timeoutMillis = 10_000) { shown("PIN") }
        onNode(hasSetTextAction()).performTextInput("4321")
        onNodeWithText("OK").performClick()
        waitUntil(timeoutMillis = 10_000) { shown("Once") }
        onNodeWithText("Once").performClick()
        // Waits for the lower-case once shown as the current mode before reading the stored value.
        waitUntil(timeoutMillis = 10_000) { shown("once") }
        assertTrue(ConfigStore.getInstance().get("pinMode").asString("") == "once")
    }

    @Test
    fun theChannelPackageSaveKeepsTheChosenGroupsForLiveTv() = runComposeUiTest {
        openSettings()
        val channels = ChannelDataManager.getInstance()
        try {
            onNodeWithText("Channel packages").performClick()
            waitUntil(timeoutMillis = 10_000) { shown("Sports") }
            // Saving with every group deselected is refused with a message and leaves group 2 in
            // grpOrder.
            onNodeWithText("Deselect all").performClick()
            onNodeWithText("Save").performClick()
            waitUntil(timeoutMillis = 10_000) { shown("Select at least one channel group.") }
            assertTrue("2" in channels.grpOrder)
            // The message dialog is hidden through AppViewModel, not through a button.
            runOnUiThread { AppViewModel.messageDialog.setVisible(false) }
            onNodeWithText("Select all").performClick()
            // After Select all, clicking Sports deselects only that group. Saving then drops group
            // 2 from grpOrder and keeps groups 1 and 3.
            onNodeWithText("Sports").performClick()
            onNodeWithText("Save").performClick()
            waitUntil(timeoutMillis = 10_000) { "2" !in channels.grpOrder }
            assertTrue(channels.grpOrder.containsAll(listOf("1", "3")), channels.grpOrder.toString())
        } finally {
            // An empty filter map is saved in finally, so later tests see every group again even
            // when an assertion here failed.
            runBlocking { channels.saveFilterMap(JsonObject()) }
        }
    }
}
