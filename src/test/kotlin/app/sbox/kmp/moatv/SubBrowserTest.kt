/*
 * Each test opens App() at a route through openBehindGate and clicks visible texts. It then checks
 * state, not only the screen: it takes the ViewModel bound to a navigation back-stack entry and
 * polls it with waitUntil for up to ten seconds, because content loads asynchronously. The second
 * test changes the adultAllowed setting in ConfigStore and removes it again in finally, so later
 * tests find no leftover value.
 */
package app.sbox.kmp.moatv

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import app.sbox.kmp.moatv.browse.AppViewModel
import app.sbox.kmp.moatv.browse.BrowseViewModel
import app.sbox.kmp.moatv.browse.ContentBrowseViewModel
import app.sbox.kmp.moatv.browse.PlaybackViewModel
import com.sbox.common.json.JsonArray
import com.sbox.common.json.JsonObject
import com.sbox.common.storage.ConfigStore
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/** Job 5: a folder's content in the sub-browser, as App() shows it behind the gate. */
@OptIn(ExperimentalTestApi::class)
class SubBrowserTest {

    @Test
    fun folderOpenedOnHomeShowsItsContent() = appTest {
        openBehindGate("home")
        waitUntilShown("Pluto")
        onAllNodesWithText("Sports").onLast().performClick() // the menu is drawn over Live TV's "Sports" tab
        waitUntilShown("Harbor FC vs Lake United")
        clickCard("Basketball") // the folder card, above the "Basketball" row
        waitUntilOn("subbrowser")
        // getBackStackEntry throws while no "subbrowser" entry is on the stack, so this runs only
        // after waitUntilOn. Asking the entry's own store returns the ContentBrowseViewModel the
        // screen already uses, not a new one.
        val browser = ViewModelProvider.create(AppViewModel.navController!!.getBackStackEntry("subbrowser"))[ContentBrowseViewModel::class]
        waitUntil(timeoutMillis = 10_000) {
            // asArray(JsonArray()) yields an empty list while "list" is missing or not an array,
            // so the condition stays false until loading ends; it passes only when the one
            // Basketball match is listed.
            browser.getPlayingItem()["list"].asArray(JsonArray()).map { it["name"].asString() } ==
                listOf("South Ballers vs Mountain Five")
        }
    }

    @Test
    fun adultCollectionsOfAHomeItemStayHiddenWhenAdultContentIsNotAllowed() = appTest {
        // A Home-type item with two collections, of which only "Late night" carries isAdult.
        val picks = JsonObject("""{"name": "Picks", "type": "home", "collections": [{"name": "Family", "addonId": "xvod"},
            {"name": "Late night", "addonId": "xvod", "isAdult": true}]}""")
        val menu = BehindGate.menu()
        @Suppress("UNCHECKED_CAST")
        (menu["menu"].value() as ArrayList<Any>).add(picks)
        // The setting is written before the app opens, so both screens below find it already set.
        ConfigStore.getInstance().put("adultAllowed", false)
        try {
            // On Home, from the side menu.
            openBehindGate("home", menu)
            waitUntilShown("Picks")
            onNodeWithText("Picks").performClick()
            val home = ViewModelProvider.create(AppViewModel.navController!!.getBackStackEntry("home"))[BrowseViewModel::class]
            // Only "Family" may remain; the isAdult collection must not reach the focused items.
            waitUntil(timeoutMillis = 10_000) { home.focusedItems.map { it["name"].asString() } == listOf("Family") }
            // In the sub-browser.
            ContentBrowseViewModel.setSharedItem(picks)
            // runOnIdle runs navigate on the UI thread once composition is idle.
            runOnIdle { AppViewModel.navController!!.navigate("subbrowser") }
            waitUntilOn("subbrowser")
            val browser = ViewModelProvider.create(AppViewModel.navController!!.getBackStackEntry("subbrowser"))[ContentBrowseViewModel::class]
            waitUntil(timeoutMillis = 10_000) { browser.getDetailItems().map { it["name"].asString() } == listOf("Family") }
        } finally {
            // The key is removed, not set to true, so the store returns to holding no value.
            ConfigStore.getInstance().remove("adultAllowed")
        }
    }

    @Test
    fun chipsOfAFolderReloadItsContentAndAnItemOpensDetails() = appTest {
        // The root folder of the Xtream VOD addon: its categories are the chips, the first chosen.
        ContentBrowseViewModel.setSharedItem(JsonObject().put("type", "folder").put("name", "All movies").put("addonId", "xvod").put("url", ""))
        openBehindGate("subbrowser")
        waitUntilShown("Harbor Run")
        onAllNodesWithText("Drama").onFirst().performClick()
        // Waiting for "Harbor Run" to vanish shows that the chip reloaded the content. Without it,
        // the next wait could pass on the old list.
        waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("Harbor Run").fetchSemanticsNodes().isEmpty() }
        waitUntilShown("Quiet Rooms")
        clickCard("Quiet Rooms")
        waitUntilOn("contentdetails")
        // The clicked card's item travels to the details screen through
        // PlaybackViewModel.sharedData, so its name shows which card was opened.
        assertEquals("Quiet Rooms", PlaybackViewModel.sharedData["name"].asString())
    }
}
