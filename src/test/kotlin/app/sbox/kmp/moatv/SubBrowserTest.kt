package app.sbox.kmp.moatv

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import app.sbox.kmp.moatv.browse.AppViewModel
import app.sbox.kmp.moatv.browse.ContentBrowseViewModel
import app.sbox.kmp.moatv.browse.PlaybackViewModel
import com.sbox.common.json.JsonArray
import com.sbox.common.json.JsonObject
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
        val browser = ViewModelProvider.create(AppViewModel.navController!!.getBackStackEntry("subbrowser"))[ContentBrowseViewModel::class]
        waitUntil(timeoutMillis = 10_000) {
            browser.getPlayingItem()["list"].asArray(JsonArray()).map { it["name"].asString() } ==
                listOf("South Ballers vs Mountain Five")
        }
    }

    @Test
    fun chipsOfAFolderReloadItsContentAndAnItemOpensDetails() = appTest {
        // The root folder of the Xtream VOD addon: its categories are the chips, the first chosen.
        ContentBrowseViewModel.setSharedItem(JsonObject().put("type", "folder").put("name", "All movies").put("addonId", "xvod").put("url", ""))
        openBehindGate("subbrowser")
        waitUntilShown("Harbor Run")
        onAllNodesWithText("Drama").onFirst().performClick()
        waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("Harbor Run").fetchSemanticsNodes().isEmpty() }
        waitUntilShown("Quiet Rooms")
        clickCard("Quiet Rooms")
        waitUntilOn("contentdetails")
        assertEquals("Quiet Rooms", PlaybackViewModel.sharedData["name"].asString())
    }
}
