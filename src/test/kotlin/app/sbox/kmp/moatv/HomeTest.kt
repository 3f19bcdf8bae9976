package app.sbox.kmp.moatv

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import app.sbox.kmp.moatv.browse.AppViewModel
import app.sbox.kmp.moatv.browse.BrowseViewModel
import app.sbox.kmp.moatv.browse.ContentBrowseViewModel
import app.sbox.kmp.moatv.browse.LoadAddonContent
import app.sbox.kmp.moatv.browse.PageLoader
import app.sbox.kmp.moatv.browse.PlaybackViewModel
import com.sbox.chat.di.chatModules
import com.sbox.chat.di.initKoin
import com.sbox.common.json.JsonObject
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.supervisorScope
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.koin.core.context.GlobalContext

/** Job 4: Home behind the gate, as App() shows it, with the addons of the test menu. */
@OptIn(ExperimentalTestApi::class)
class HomeTest {

    @Test
    fun sideMenuEntryShowsItsAddonsCardsAndOpensThem() = appTest {
        openBehindGate("home")
        waitUntilShown("Plugflix")
        // Plugflix pages its rows by four: "Flatmates" is on the second page of "Trending now"
        // and the first of "New this week".
        onNodeWithText("Plugflix").performClick()
        waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("Flatmates").fetchSemanticsNodes().size == 2 }
        onRoot().performTouchInput { click(Offset(36.dp.toPx(), 32.dp.toPx())) } // the menu button
        onNodeWithText("Movies").performClick()
        waitUntilShown("Iron Pass")
        clickCard("Iron Pass")
        waitUntilOn("contentdetails")
        assertEquals("Iron Pass", PlaybackViewModel.sharedData["name"].asString())
    }

    @Test
    fun adultEntryOpensOnlyWithThePin() = appTest {
        val menu = BehindGate.menu()
        @Suppress("UNCHECKED_CAST")
        (menu["menu"].value() as ArrayList<Any>).add(
            JsonObject().put("name", "Late night").put("type", "xtreamVod").put("addonId", "xvod").put("isAdult", true)
        )
        openBehindGate("home", menu)
        waitUntilShown("Late night")
        for (pin in listOf("1234", "0000")) {
            onNodeWithText("Late night").performClick()
            waitUntil(timeoutMillis = 10_000) { AppViewModel.pinDialog.isVisible }
            onNode(hasSetTextAction()).performTextInput(pin)
            onNodeWithText("OK").performClick()
            waitUntil(timeoutMillis = 10_000) { !AppViewModel.pinDialog.isVisible }
            waitForIdle()
            assertEquals(if (pin == "0000") "Late night" else "Live TV", home().currentItem["name"].asString(""))
        }
        waitUntilShown("Iron Pass")
    }

    /** A fetch that throws (a playlist addon's folder without a url) still ends the loading of Home and the sub-browser. */
    @Test
    fun aFetchThatThrowsEndsTheLoading() = runBlocking<Unit> {
        BehindGate.enter()
        val folder = JsonObject().put("name", "Channels").put("addonId", "samsung")
        val home = BrowseViewModel()
        val browser = ContentBrowseViewModel()
        supervisorScope {
            LoadAddonContent(folder, home)(this)
            PageLoader(folder, browser).runSuspend(this)
        }
        assertEquals(false to false, home.isVisible to browser.isMenuOpen())
    }

    private fun home(): BrowseViewModel =
        ViewModelProvider.create(AppViewModel.navController!!.getBackStackEntry("home"))[BrowseViewModel::class]
}

/** App() behind the gate (menu, profile and Koin as runApp starts it), on [route] instead of Splash. */
@OptIn(ExperimentalTestApi::class)
fun ComposeUiTest.openBehindGate(route: String, menu: JsonObject = BehindGate.menu()) {
    BehindGate.enter(menu)
    if (GlobalContext.getOrNull() == null) initKoin { modules(chatModules()) }
    setContent { App() }
    runOnIdle { AppViewModel.navController!!.navigate(route) { popUpTo("splash") { inclusive = true } } }
}

/**
 * A card opens on its picture, just above its (first) title; a click navigates, so it runs on the
 * main thread.
 */
@OptIn(ExperimentalTestApi::class)
fun ComposeUiTest.clickCard(title: String) {
    val node = onAllNodesWithText(title).onFirst()
    runOnUiThread { node.performTouchInput { click(Offset(width / 2f, -30f)) } }
}

/** Waits until [route] is the current screen and has come up (a test ending mid-transition fails). */
@OptIn(ExperimentalTestApi::class)
fun ComposeUiTest.waitUntilOn(route: String) = waitUntil(timeoutMillis = 10_000) {
    AppViewModel.navController?.currentBackStackEntry?.let {
        it.destination.route == route && it.lifecycle.currentState == Lifecycle.State.RESUMED
    } == true
}
