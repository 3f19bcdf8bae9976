/*
 * Tests the content details, video player, TV archive and cast player screens inside App(), opened
 * behind the gate on Home. Each test reaches its screen in one of two ways: through
 * BrowseViewModel.navigateToItem, or by setting that screen's static sharedParams and then
 * navigating to its route. It then waits until the route is resumed and takes the screen's view
 * model from the current back stack entry to read or drive playback. Items come from the addons'
 * own fetchRecord answers, so ids such as 201 or 301 must exist in that data. Results are checked
 * through text on screen and through MenuRepository's watch progress, favourites and reports.
 */
package app.sbox.kmp.moatv

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.NavHostController
import moatv.composeapp.generated.resources.Res
import app.sbox.kmp.moatv.browse.AppViewModel
import app.sbox.kmp.moatv.browse.BrowseViewModel
import app.sbox.kmp.moatv.browse.TvArchiveViewModel
import app.sbox.kmp.moatv.browse.PlaybackViewModel
import app.sbox.kmp.moatv.browse.VideoPlayerViewModel
import app.sbox.kmp.moatv.browse.RecordingsLoader
import app.sbox.kmp.moatv.browse.CastPlayerViewModel
import app.sbox.kmp.moatv.channels.MenuRepository
import app.sbox.kmp.moatv.navigation.CastPlayerRoute
import app.sbox.kmp.moatv.navigation.HomeRoute
import app.sbox.kmp.moatv.navigation.TvArchiveRoute
import app.sbox.kmp.moatv.navigation.VideoPlayerRoute
import com.sbox.common.json.JsonArray
import com.sbox.common.json.JsonObject
import com.sbox.common.player.PlaybackState
import kotlinx.coroutines.runBlocking
import moatv.composeapp.generated.resources.rating12
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import kotlin.reflect.KClass

/** The program's window content behind the gate, on Home, and its navigation. */
@OptIn(ExperimentalTestApi::class)
private fun ComposeUiTest.openApp(menu: JsonObject = BehindGate.menu()): NavHostController {
    // Returns the controller App() created, which openBehindGate has already moved to Home.
    openBehindGate(HomeRoute.route, menu)
    return AppViewModel.navController!!
}

/**
 * Substring matching finds a url or label inside longer text.
 */
@OptIn(ExperimentalTestApi::class)
private fun ComposeUiTest.shows(text: String) = onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

/**
 * Waits up to 30 s, because some texts appear only after fetches and player start.
 */
@OptIn(ExperimentalTestApi::class)
private fun ComposeUiTest.waitFor(text: String) = waitUntil(timeoutMillis = 30_000) { shows(text) }

/** The view model of [type] that the screen on top of [nav] holds (made here, as the screen makes it, if it is not yet). */
@OptIn(ExperimentalTestApi::class)
private fun <T : ViewModel> ComposeUiTest.screenModel(nav: NavHostController, type: KClass<T>): T = runOnUiThread {
    // The current back stack entry is the owner, so this returns the view model already stored for
    // that screen. The factory runs only when none exists, and it builds the class through its
    // no-argument constructor by reflection.
    ViewModelProvider.create(nav.currentBackStackEntry!!, object : ViewModelProvider.Factory {
        override fun <V : ViewModel> create(modelClass: KClass<V>, extras: CreationExtras): V = modelClass.java.getDeclaredConstructor().newInstance()
    })[type]
}

/** The item [id] of an addon's folder, as Home lists it. */
private fun item(repo: MenuRepository, addon: String, folder: String, id: String): JsonObject = runBlocking {
    // The folder string is passed to fetchRecord as given. first throws NoSuchElementException
    // when no item has the id.
    repo.getAddons()[addon]!!.fetchRecord(folder)["list"].asArray().map { it.asObject() }.first { it["id"].asString() == id }
}

/**
 * Returns the tracks' names in their listed order.
 */
private fun names(tracks: List<Any?>) = tracks.map { (it as JsonObject)["name"].asString() }

/**
 * Returns the index of the first track flagged isSelected, or -1 when none is.
 */
private fun selected(tracks: List<Any?>) = tracks.indexOfFirst { (it as JsonObject)["isSelected"].asBoolean(false) }

@OptIn(ExperimentalTestApi::class)
class ContentDetailsTest {

    @Test
    fun aMovieShowsItsDetailsAndRelatedTitleTogglesTheFavouriteAndPlays() = appTest {
        val nav = openApp()
        val repo = MenuRepository.getInstance()
        val movie = item(repo, "xvod", """{"id":"10"}""", "201")
        // canHandle tells here whether the movie is a favourite. A favourite left by an earlier
        // run is removed so the button starts as Add.
        if (repo.canHandle(movie)) repo.removeFavorite(movie)
        runOnUiThread { BrowseViewModel().navigateToItem(nav, movie) }
        // get_vod_info's details, the trailer in the overlay player and TMDB's recommendation.
        listOf("Harbor Run", "2021", "1h 37m", "Action, Thriller", "Tom Hale, Mia Cole", "/hls/vod/yt-hrTrail0201.m3u8", "Related", "Iron Pass")
            .forEach { waitFor(it) }
        // The rating icon for this movie must be the rating12 drawable.
        assertEquals(Res.drawable.rating12, screenModel(nav, PlaybackViewModel::class).icon)
        onNodeWithText("Add to favorites").performClick()
        waitFor("Remove from favorites")
        assertTrue(repo.canHandle(movie))
        onNodeWithText("Remove from favorites").performClick()
        waitFor("Add to favorites")
        assertFalse(repo.canHandle(movie))
        // Watch now navigates, so its click runs on the UI thread.
        runOnUiThread { onNodeWithText("Watch now").performClick() }
        waitUntilOn(VideoPlayerRoute.route)
        // The player shows the movie url built from the stream path and id 201.
        waitFor("${BehindGate.base}/movie/demo/demo123/201.mp4")
    }

    @Test
    fun aSeriesShowsItsSeasonsAndItsEpisodesPlayOneAfterTheOther() = appTest {
        val nav = openApp()
        val repo = MenuRepository.getInstance()
        val series = item(repo, "xseries", """{"id":"20"}""", "301")
        runOnUiThread { BrowseViewModel().navigateToItem(nav, series) }
        listOf("Night Desk", "Season 2", "Season 1", "Episode 3").forEach { waitFor(it) }
        // A series offers no Watch now, so episodes are played from their cards.
        assertFalse(shows("Watch now"))
        // The newest season comes first: its first episode plays with the season as the playlist.
        clickCard("Episode 1")
        waitFor("${BehindGate.base}/series/demo/demo123/3021.mp4")
        // sharedParams must be a playList request whose list holds episodes 3021 and 3022.
        val request = VideoPlayerViewModel.sharedParams
        assertEquals("playList", request["type"].asString())
        assertEquals(listOf("3021", "3022"), (request["list"].value() as JsonArray).map { it["id"].asString() })
        // At the end of an episode the next one plays, and the one that ended is kept as watched.
        val player = screenModel(nav, VideoPlayerViewModel::class)
        waitUntil(timeoutMillis = 20_000) { player.duration > 0 }
        // Seeking to the full duration ends the episode, and the player then switches its params
        // to 3022.
        runOnUiThread { player.seekTo(player.duration) }
        waitUntil(timeoutMillis = 20_000) { player.params["id"].asString() == "3022" }
        waitFor("${BehindGate.base}/series/demo/demo123/3022.mp4")
        // The series' progress map keeps a position p above 0 for the ended episode 3021.
        assertTrue(repo.getWatchProgress(series)["map"]["3021"]["p"].asLong(0L) > 0)
        // The route is still the player, so the next episode played without leaving the screen.
        waitUntilOn(VideoPlayerRoute.route)
    }
}

@OptIn(ExperimentalTestApi::class)
class VideoPlayerTest {

    /**
     * Sets the request and navigates in one UI-thread block, so the screen reads the new request
     * when it is created.
     */
    private fun ComposeUiTest.play(nav: NavHostController, request: JsonObject): VideoPlayerViewModel {
        runOnUiThread {
            VideoPlayerViewModel.sharedParams = request
            nav.navigate(VideoPlayerRoute.route)
        }
        waitUntilOn(VideoPlayerRoute.route)
        val player = screenModel(nav, VideoPlayerViewModel::class)
        // Returns on either playing or error, so the failing-source test also reaches its checks.
        waitUntil(timeoutMillis = 20_000) { player.playerState == PlaybackState.PLAYING || player.hasError }
        return player
    }

    @Test
    fun aMoviePausesSeeksWithinItsLengthPicksTracksAndResumesWhereItWasLeft() = appTest {
        val nav = openApp()
        val repo = MenuRepository.getInstance()
        val movie = item(repo, "xvod", """{"id":"10"}""", "201")
        val vod = JsonObject().put("type", "vod").put("vod", movie)
        val player = play(nav, vod)
        // 5,820,000 ms is 97 minutes, shown as 1h 37m on the details screen.
        val length = 5_820_000L
        waitUntil(timeoutMillis = 10_000) { player.duration == length }
        // The play/pause button, then the seek bar to 5 s; -10 s stops at the start, +10 s 3 s before the end.
        runOnUiThread { player.togglePlayPause() }
        waitUntil(timeoutMillis = 10_000) { player.playerState == PlaybackState.PAUSED }
        // seekBy places the position absolutely, as the seek bar does: here it goes to 5,000.
        runOnUiThread { player.seekBy(5_000) }
        waitUntil(timeoutMillis = 10_000) { player.position == 5_000L }
        // seekTo steps from the current position and clamps. 5,000 - 10,000 gives 0, then 0 +
        // 10,000 gives 10,000, and 10,000 + length stops at 5,817,000, 3 s before the end.
        runOnUiThread { player.seekTo(-10_000) }
        waitUntil(timeoutMillis = 10_000) { player.position == 0L }
        runOnUiThread { player.seekTo(10_000) }
        waitUntil(timeoutMillis = 10_000) { player.position == 10_000L }
        runOnUiThread { player.seekTo(length) }
        waitUntil(timeoutMillis = 10_000) { player.position == length - 3_000 }
        // The tracks the stream offers, picked through the audio and subtitle buttons' lists.
        assertEquals(listOf("English", "Español"), names(player.audioTracks))
        assertEquals(listOf("Off", "English", "Deutsch"), names(player.textTracks))
        runOnUiThread { player.showAudioTrackPicker() }
        waitFor("Español")
        onNodeWithText("Español").performClick()
        // Español is audio track 1. Deutsch is subtitle track 2, after Off and English.
        waitUntil(timeoutMillis = 10_000) { selected(player.audioTracks) == 1 }
        runOnUiThread { player.showSubtitlePicker() }
        waitFor("Deutsch")
        onNodeWithText("Deutsch").performClick()
        waitUntil(timeoutMillis = 10_000) { selected(player.textTracks) == 2 }
        // Leaving at 20 min keeps the place; the movie opened again starts 10 s before it.
        runOnUiThread { player.seekBy(1_200_000) }
        waitUntil(timeoutMillis = 10_000) { player.position == 1_200_000L }
        val played = player.params["url"].asString()
        runOnUiThread { nav.navigateUp() }
        // Leaving stores progress p at the position left and d as the length.
        waitUntil(timeoutMillis = 10_000) { repo.getWatchProgress(movie)["p"].asLong(0L) == 1_200_000L }
        assertEquals(length, repo.getWatchProgress(movie)["d"].asLong(0L))
        // Leaving reports what was watched.
        assertEquals(played, repo.reports["watching"]["playUrl"].asString(""))
        val again = play(nav, vod)
        // The reopened movie must resume between 1,190,000 and 1,200,000 ms, up to 10 s before
        // where it was left.
        assertTrue(again.repository.position() in 1_190_000L..1_200_000L, again.repository.position().toString())
    }

    @Test
    fun aSourceThatFailsShowsTheErrorOverlay() = appTest {
        val nav = openApp()
        // No stream exists at this url, so the player ends in error.
        val broken = JsonObject().put("type", "vod").put("name", "Broken").put("url", "${BehindGate.base}/movie/demo/demo123/299.mp4")
        val player = play(nav, JsonObject().put("type", "vod").put("vod", broken))
        assertTrue(player.hasError)
        // runCatching turns a failed assertion into false, so the wait keeps polling until the
        // overlay appears.
        waitUntil(timeoutMillis = 10_000) { runCatching { onNodeWithContentDescription("Playback Error").assertExists() }.isSuccess }
    }
}

@OptIn(ExperimentalTestApi::class)
class TvArchiveTest {

    /** Live TV with its guide from the Xtream panel, which marks the programmes kept in the archive. */
    private fun xtreamGuide() = BehindGate.menu().also {
        // Sets epg_type 0 on the xlive entry's settings, in place in the menu object that is
        // returned.
        it["menu"].asArray().map { entry -> entry.asObject() }.first { entry -> entry["addonId"].asString() == "xlive" }["settings"].asObject().put("epg_type", 0)
    }

    @Test
    fun aChannelsPastProgrammesShowByDateNewestFirstAndPlayFromTheArchive() = appTest {
        val nav = openApp(xtreamGuide())
        val channel = item(MenuRepository.getInstance(), "xlive", """{"id":"1"}""", "101")
        runOnUiThread {
            // The archive screen reads its channel from the static sharedParams, so it is set
            // before navigating.
            TvArchiveViewModel.sharedParams = channel
            nav.navigate(TvArchiveRoute.route)
        }
        waitUntilOn(TvArchiveRoute.route)
        val archive = screenModel(nav, TvArchiveViewModel::class)
        waitUntil(timeoutMillis = 20_000) { archive.items.isNotEmpty() }
        // The list is reversed before the check, so items themselves must run oldest first, and
        // their last entry holds the most recent date. Dates are compared as strings.
        val days = archive.items.map { it["date"].asString() }.reversed()
        assertEquals(days.sortedDescending(), days)
        val latest = (archive.items.last()["list"].value() as List<*>).map { it as JsonObject }
        // Every programme of the latest day must be a dvr item that has already ended.
        assertTrue(latest.all { it["type"].asString() == "dvr" && it["endUtcMs"].asLong() <= System.currentTimeMillis() })
        val programme = latest.first()
        // The click navigates, so it runs on the UI thread. [0] takes the first node with the
        // title.
        runOnUiThread { onAllNodesWithText(programme["title"].asString())[0].performClick() }
        waitUntilOn(VideoPlayerRoute.route)
        waitFor(programme["url"].asString())
        // The played url is the timeshift archive path.
        assertTrue(programme["url"].asString().contains("/timeshift/demo/demo123/"))
    }

    @Test
    fun aChannelWithoutGuideShowsNoRows() = runBlocking {
        val repo = BehindGate.enter(xtreamGuide())
        val archive = TvArchiveViewModel()
        // Channel 104 has no guide, so the loader must end with no rows and with loading false.
        RecordingsLoader(item(repo, "xlive", """{"id":"2"}""", "104"), archive).runSuspend(this)
        assertTrue(archive.items.isEmpty())
        assertFalse(archive.loading)
    }
}

@OptIn(ExperimentalTestApi::class)
class CastPlayerTest {

    /**
     * The addon key here is a url under the local base, and the folder is the concerts category.
     */
    private fun concert(id: String) = item(MenuRepository.getInstance(), "${BehindGate.base}/ccont", """{"action":"category","id":"concerts"}""", id)

    @Test
    fun anItemWithALiveChatPlaysBesideItsChatAndStopsOnLeaving() = appTest {
        val nav = openApp()
        val item = concert("c6")
        runOnUiThread { BrowseViewModel().navigateToItem(nav, item) }
        waitFor("${BehindGate.base}/ccont/play/c6")
        waitFor("harbour-jazz-live")
        val cast = screenModel(nav, CastPlayerViewModel::class)
        // Waits for the cast player's state to read playing before sending a chat message.
        waitUntil(timeoutMillis = 20_000) { cast.player.state == "playing" }
        onNode(hasSetTextAction()).performTextInput("Great set tonight")
        onNodeWithText("Send").performClick()
        waitFor("Great set tonight")
        // Clicking the text that shows the stream url must hide the controls.
        onNodeWithText("${BehindGate.base}/ccont/play/c6").performClick()
        waitUntil(timeoutMillis = 10_000) { !cast.controlsVisible }
        runOnUiThread { nav.navigateUp() }
        waitUntilOn(HomeRoute.route)
        // After leaving, the cast player's state must be idle.
        assertEquals("idle", cast.player.state)
    }

    @Test
    fun aStreamThatFailsShowsTheErrorOverlayAndIsNotPlayedAgain() = appTest {
        val nav = openApp()
        // With isDirectUrl true and a missing path, the cast screen must keep that url in
        // mediaInfo and fail on it.
        val broken = concert("c6").put("isDirectUrl", true).put("url", "${BehindGate.base}/ccont/play/missing")
        runOnUiThread { BrowseViewModel().navigateToItem(nav, broken) }
        waitUntilOn(CastPlayerRoute.route)
        val cast = screenModel(nav, CastPlayerViewModel::class)
        waitUntil(timeoutMillis = 20_000) { cast.hasError }
        // A second check after a one-second pause shows the error and the error state persist
        // rather than the stream being played again.
        Thread.sleep(1_000)
        assertTrue(cast.hasError)
        assertEquals("error", cast.player.state)
        assertEquals(broken["url"].asString(), cast.mediaInfo["url"].asString())
    }
}
