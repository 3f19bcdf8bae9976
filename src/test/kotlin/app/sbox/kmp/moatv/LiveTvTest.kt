/*
 * Exercises live TV through PlayerViewModel and the channel and menu repositories, mostly without
 * a UI. Channels load through BehindGate.enter and HasMainLiveCheck, and the view model is then
 * built on the main dispatcher and driven by direct calls. Groups are read back from
 * ChannelDataManager's grpOrder and grpData, whose groups * (all channels), *hist and *fav change
 * as channels play or are favourited. Two tests compose UI: one opens App() on the player route
 * and one shows a single ChannelCard. Tests that lock a channel or set a PIN undo it in finally,
 * because the singletons carry over to later tests.
 */
package app.sbox.kmp.moatv

import app.sbox.kmp.moatv.api.ApiClient2
import app.sbox.kmp.moatv.browse.AppViewModel
import app.sbox.kmp.moatv.browse.PlayerViewModel
import app.sbox.kmp.moatv.channels.ChannelDataManager
import app.sbox.kmp.moatv.channels.MenuRepository
import app.sbox.kmp.moatv.paging.CachedPagingSource
import app.sbox.kmp.moatv.card.ChannelCard
import app.sbox.kmp.moatv.screen.HasMainLiveCheck
import app.sbox.kmp.moatv.screen.setDataSource
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagingSource
import com.sbox.common.data.DebugConfig
import com.sbox.common.json.JsonObject
import com.sbox.common.player.ApiClient
import com.sbox.common.storage.ConfigStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.unlockLabel
import moatv.standin.Goblin
import org.jetbrains.compose.resources.getString
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class LiveTvTest {

    /**
     * A getter, so every use reads the current singleton instance.
     */
    private val channels get() = ChannelDataManager.getInstance()

    /** Behind the gate, with the channels loaded as the startup does right after the menu. */
    private suspend fun enterLive(): MenuRepository = BehindGate.enter().also { assertTrue(HasMainLiveCheck()()) }

    /**
     * Builds the view model on the main dispatcher, where a screen would create it.
     */
    private suspend fun player() = withContext(Dispatchers.Main) { PlayerViewModel() }

    /**
     * A group keeps its channels as JsonObjects under array. This maps them to ids in stored
     * order, and the !! fails if the group is absent.
     */
    private fun ids(group: String) = (channels.grpData[group]!!["array"].value() as List<*>).map { (it as JsonObject)["id"].asString() }

    /**
     * Polls every 50 ms and throws a timeout after 20 s, for state that other coroutines change.
     */
    private suspend fun waitFor(what: () -> Boolean) = withTimeout(20_000) { while (!what()) delay(50) }

    @Test
    fun liveTvListsTheGroupsPlaysTheChosenChannelAndShowsItsProgramme() = runBlocking {
        enterLive()
        // The three special groups come first, followed by the numbered groups of the test data.
        assertEquals(listOf("*", "*hist", "*fav", "1", "2", "3"), channels.grpOrder)
        val vm = player()
        // Opening Live TV reads the stored settings and asks the account server nothing.
        assertFalse(vm.settings.has("errCode"))
        // findChannelIndex with a group id also fills filteredChannels with that group's ids: 103
        // and 104 for group 2.
        vm.findChannelIndex("2")
        assertEquals(listOf("103", "104"), vm.filteredChannels.toList())
        // Goal TV's addon resolves its redirecting stream for the player.
        vm.playItem(channels.chData["104"]!!)
        // playFrom resolves the item's url, and the wait is on the final hls url that the addon's
        // redirect leads to.
        vm.playFrom(vm.currentItem["url"].asString())
        waitFor { vm.dataSource.url == "${BehindGate.base}/hls/live/live104.m3u8" }
        // Playing a channel puts it at the head of the history group.
        assertEquals("104", ids("*hist").first())
        // A tap on the video hands the player the stream again.
        vm.dataSource.send(JsonObject().put("type", "stop"))
        // After a stop, setDataSource with ApiClient.loadUrl must bring back the same resolved
        // url.
        vm.setDataSource(ApiClient.loadUrl)
        waitFor { vm.dataSource.url == "${BehindGate.base}/hls/live/live104.m3u8" }
        // The guide of Moa News starts with the programme airing now.
        val guide = CachedPagingSource(channels.chData["101"]!!).load(PagingSource.LoadParams.Refresh(null, 20, false))
        val now = ((guide as PagingSource.LoadResult.Page).data.first() as JsonObject)
        // The first programme's window must contain the present: it starts at or before now and
        // ends after it.
        assertTrue(now["startUtcMs"].asLong() <= System.currentTimeMillis() && System.currentTimeMillis() < now["endUtcMs"].asLong(), now.toString())
    }

    @Test
    fun theFilterNarrowsTheGroupByNameAndAFavouriteJoinsTheFavouritesGroup() = runBlocking {
        val repo = enterLive()
        val vm = player()
        // currentItem is set first because findChannelIndex returns that channel's position in the
        // filtered list. 106 is the second of the two news channels, so the index is 1.
        vm.currentItem = channels.chData["106"]!!
        // The upper-case filter still matches the news channels' names.
        vm.filterText = "NEWS"
        assertEquals(1, vm.findChannelIndex("*"))
        assertEquals(listOf("101", "106"), vm.filteredChannels.toList())
        val sportOne = channels.chData["103"]!!
        // A favourite added through the repository shows up in *fav the next time that group is
        // filtered, and removing it takes the channel out again.
        repo.addFavorite(sportOne)
        vm.filterText = ""
        vm.findChannelIndex("*fav")
        assertTrue("103" in vm.filteredChannels, vm.filteredChannels.toString())
        repo.removeFavorite(sportOne)
        vm.findChannelIndex("*fav")
        assertTrue("103" !in vm.filteredChannels)
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun aFilterSubmittedBeforeTheGroupsLoadSearchesAllChannels() = appTest {
        // Emptied so that the filter is submitted before any group exists.
        channels.grpOrder.clear() // the channel groups have not loaded
        openBehindGate("livetvplayer")
        waitUntilOn("livetvplayer")
        // Takes the view model already held by the route's back stack entry, the same one the
        // screen uses.
        val vm = ViewModelProvider.create(AppViewModel.navController!!.getBackStackEntry("livetvplayer"))[PlayerViewModel::class]
        onRoot().performTouchInput { click(center) } // a tap on the video shows the controls
        onNodeWithContentDescription("Channel History").performClick()
        // The history button sets searchQuery to *hist. Submitting text afterwards must move it to
        // the all-channels group.
        waitUntil(timeoutMillis = 10_000) { vm.searchQuery == "*hist" }
        // A filter searches all channels, the "*" group.
        onNode(hasSetTextAction()).performTextInput("news")
        onNode(hasSetTextAction()).performImeAction()
        waitUntil(timeoutMillis = 10_000) { vm.searchQuery == "*" }
    }

    @Test
    fun aLockedChannelPlaysOnlyAfterTheRightPin() = runBlocking {
        val repo = enterLive()
        ConfigStore.getInstance().set("pinMode", "everyone")
        ConfigStore.getInstance().set("pinCode", "4321")
        // Reloads the pin store so it reads the keys just written.
        repo.pinStore.load()
        val kids = channels.chData["105"]!!
        repo.lockChannel(kids)
        var typed = "0000"
        // The user answers the PIN prompt the app raises.
        DebugConfig.FeatureFlags.setUiHandler { event ->
            @Suppress("UNCHECKED_CAST")
            if (event["action"].asString("") == "show") (event["onStateChanged"].value() as (JsonObject) -> Unit)(JsonObject().put("pin", typed))
        }
        try {
            val vm = player()
            // With 0000 typed, the PIN prompt fails and currentItem stays empty. With 4321, the
            // same call plays the channel.
            vm.playItem(kids)
            assertTrue(vm.currentItem.isEmpty())
            typed = "4321"
            vm.playItem(kids)
            assertEquals(kids, vm.currentItem)
        } finally {
            // An empty handler replaces the one that answers prompts, so later prompts are not
            // answered with a PIN.
            DebugConfig.FeatureFlags.setUiHandler { }
            repo.unlockChannel(kids)
            listOf("pinMode", "pinCode").forEach { ConfigStore.getInstance().remove(it) }
        }
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun aLockedChannelShowsLockedWhenThePinModeAsksForNone() = appTest {
        val repo = enterLive()
        // With pinMode none the card is checked alone, and a locked channel must still offer
        // unlock.
        ConfigStore.getInstance().set("pinMode", "none")
        val kids = channels.chData["105"]!!
        repo.lockChannel(kids)
        try {
            val vm = player()
            // Composes the card alone, with no-op callbacks.
            setContent { ChannelCard(kids, vm, {}, {}) }
            // A drag opens the favourite and lock panels; the lock one offers to unlock.
            onNodeWithText("Kids Club", substring = true).performTouchInput { swipeLeft() }
            // The label is read from the app's resources, so the check follows the text the card
            // shows.
            waitUntilShown(getString(Res.string.unlockLabel))
        } finally {
            repo.unlockChannel(kids)
            ConfigStore.getInstance().remove("pinMode")
        }
    }

    @Test
    fun aPeerChannelPlaysFromItsPeerAndItsPlayTimeIsUploaded() = runBlocking {
        enterLive()
        // Waits until ApiClient2.mainConfig holds its main entry before playing.
        waitFor { ApiClient2.mainConfig.has("main") }
        val vm = player()
        vm.playItem(channels.chData["101"]!!)
        vm.playFrom(vm.currentItem["url"].asString())
        // Channel 101 resolves to the peer url on the local base.
        waitFor { vm.dataSource.url == "${BehindGate.base}/goblin/peer" }
        // A ready state from the player is what puts a play record into the reporter's buffer.
        vm.onPlayerState(JsonObject().put("type", "state").put("value", "ready"))
        waitFor { !ApiClient2.reporter.getBuffer().isEmpty() }
        // The upload runs when the sync starts, then every 15 minutes.
        ApiClient2.reporter.startSync(15)
        waitFor { Goblin.reports.count { it["ch_id"].asString("") == "101" } >= 2 }
        assertEquals(setOf(0, 1), Goblin.reports.filter { it["ch_id"].asString("") == "101" }.map { it["type"].asInt() }.toSet())
    }
}
