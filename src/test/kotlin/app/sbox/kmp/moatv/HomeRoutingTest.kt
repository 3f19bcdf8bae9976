/*
 * Checks two decisions Home makes from an item's JSON without starting App(): the route
 * BrowseViewModel.navigateToItem opens, and the card CardPresenterSelector draws. The routing test
 * builds a bare NavHost with empty destinations, so it observes only the route and the static
 * shared data each navigation leaves behind. The card tests put each item in its own tagged box.
 * They infer the chosen card from its measured size or from a duration label, then compare the
 * whole list with the expected names in order.
 */
package app.sbox.kmp.moatv

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.sbox.kmp.moatv.browse.BrowseViewModel
import app.sbox.kmp.moatv.browse.ContentBrowseViewModel
import app.sbox.kmp.moatv.browse.PlaybackViewModel
import app.sbox.kmp.moatv.browse.VideoPlayerViewModel
import app.sbox.kmp.moatv.browse.CastPlayerViewModel
import app.sbox.kmp.moatv.card.CardPresenterSelector
import app.sbox.kmp.moatv.model.BooleanState
import com.sbox.common.alarm.DataMapper
import com.sbox.common.json.JsonObject
import com.sbox.common.utils.CardDimensions
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

/** Issue 5's rules that Home rests on: where a click goes, and which card an item is drawn as. */
@OptIn(ExperimentalTestApi::class)
class HomeRoutingTest {

    /** Home's click routing: addon records to details, folders to the sub-browser, the rest to a player. */
    @Test
    fun navigateToItemRoutesDetailsFoldersPlayersAndEventReminders() = appTest {
        BehindGate.enter()
        // lateinit because the controller is created only inside setContent. It is read only after
        // the first composition has run.
        lateinit var nav: NavHostController
        setContent {
            nav = rememberNavController()
            NavHost(nav, startDestination = "home") {
                // Every destination is an empty composable. Only the routes matter, and each must
                // exist for navigateToItem's navigate call to resolve.
                listOf("home", "contentdetails", "subbrowser", "videoplayer", "castplayer").forEach { composable(it) {} }
            }
        }
        // Created directly rather than through a ViewModelProvider, because navigateToItem is
        // handed the controller it navigates with.
        val home = BrowseViewModel()
        fun open(item: JsonObject): String? {
            // Popping back to home (not inclusive) before each call means each observed route
            // comes from this item alone. An item that does not navigate leaves home current.
            runOnUiThread { nav.popBackStack("home", false); home.navigateToItem(nav, item) }
            waitForIdle()
            return nav.currentDestination?.route
        }
        val movie = JsonObject().put("addonId", "xvod").put("type", "vod").put("name", "Iron Pass")
        assertEquals("contentdetails", open(movie))
        // assertSame: the details screen receives the very object passed in, through
        // PlaybackViewModel.sharedData.
        assertSame(movie, PlaybackViewModel.sharedData)
        assertEquals("subbrowser", open(JsonObject().put("type", "gpFolder").put("name", "Picks")))
        assertEquals("Picks", ContentBrowseViewModel.getSharedItem()["name"].asString())
        val channel = JsonObject().put("type", "live").put("url", "${BehindGate.base}/live/1.ts")
        assertEquals("videoplayer", open(channel))
        assertSame(channel, VideoPlayerViewModel.sharedParams["vod"].value())
        // Differs from the channel above only by liveChatId, which moves the route from
        // videoplayer to castplayer.
        val chat = JsonObject().put("type", "live").put("url", "${BehindGate.base}/live/2.ts").put("liveChatId", "c2")
        assertEquals("castplayer", open(chat))
        assertSame(chat, CastPlayerViewModel.sharedParams["vod"].value())

        // A started event plays its one stream; an upcoming one sets its reminder, then clears it.
        val now = System.currentTimeMillis()
        // Builds an event with a start time and a one-entry urls list. The started event began
        // 60,000 ms ago and the upcoming one starts in 3,600,000 ms, one hour.
        fun event(id: String, startMs: Long) = JsonObject().put("type", "event").put("id", id).put("name", "Match $id")
            .put("startUtcMs", startMs).put("urls", listOf(JsonObject().put("url", "${BehindGate.base}/hls/live/$id.m3u8")))
        val started = event("e1", now - 60_000)
        assertEquals("videoplayer", open(started))
        // Opening a started event writes its single stream's url onto the item itself before the
        // player opens.
        assertEquals("${BehindGate.base}/hls/live/e1.m3u8", started["url"].asString())
        val upcoming = event("e2", now + 3_600_000)
        // Each open of the upcoming event toggles its reminder while the route stays home. The
        // first pass sets the alarm and enables alramData, and the second clears both.
        for (reminded in listOf(true, false)) {
            assertEquals("home", open(upcoming))
            assertEquals(reminded, DataMapper.getInstance().hasAlarm(upcoming))
            assertEquals(reminded, upcoming["alramData"].valueAs<BooleanState>().isEnabled())
        }
    }

    /** Cards told apart by their size (posters and events 180 dp wide, banners 288) and DVR's duration. */
    @Test
    fun cardPresenterPicksTheCardByCardTypeThenType() = appTest {
        BehindGate.enter()
        // A fixed 1280 by 720 dp screen makes CardDimensions give the sizes that the
        // classification below relies on.
        CardDimensions.updateScreenSize(1280.dp, 720.dp)
        // Every item started a minute ago and lasts 90 minutes, which a DVR card shows as 1h 30m.
        val start = System.currentTimeMillis() - 60_000
        fun item(type: String, cardType: String? = null) = JsonObject().put("type", type).put("name", "N")
            .put("startUtcMs", start).put("endUtcMs", start + 90 * 60_000).apply { cardType?.let { put("cardType", it) } }
        // Pairs each item with its expected card. The last two show cardType winning over type
        // (vod drawn as Banner, live as Poster), and type POSTER in capitals still gives Poster.
        val cases = listOf(item("action") to "Action", item("dvr") to "Dvr", item("cast") to "Event", item("vod") to "Poster",
            item("POSTER") to "Poster", item("folder") to "Genre", item("evtsub") to "EventSub", item("live") to "Banner",
            item("vod", "banner") to "Banner", item("live", "Series") to "Poster")
        setContent {
            // The scrolling column lets all ten cards lay out at full size beyond the screen's
            // height, so every box is measured whole.
            Column(Modifier.verticalScroll(rememberScrollState())) {
                cases.forEachIndexed { i, (data, _) -> Box(Modifier.testTag("$i")) { CardPresenterSelector(data) {} } }
            }
        }
        waitForIdle()
        // Checks run in order: heights of 50, 32 and 60 dp, then a 288 dp width, then a shape
        // taller than 1.4 times its width (a 180 dp card over 252 dp high). A card that matches
        // none of these is Dvr if 1h 30m appears inside its box, and Event otherwise.
        val chosen = cases.indices.map { i ->
            val size = onNodeWithTag("$i").getUnclippedBoundsInRoot().let { it.right - it.left to it.bottom - it.top }
            when {
                size.second == 50.dp -> "Action"
                size.second == 32.dp -> "Genre"
                size.second == 60.dp -> "EventSub"
                size.first == 288.dp -> "Banner"
                size.second > size.first * 1.4f -> "Poster"
                onAllNodes(hasText("1h 30m") and hasAnyAncestor(hasTestTag("$i"))).fetchSemanticsNodes().isNotEmpty() -> "Dvr"
                else -> "Event"
            }
        }
        assertEquals(cases.map { it.second }, chosen)
    }

    /** Event cards whose start time is missing or no number show no time and no live badge. */
    @Test
    fun eventCardsWithoutAStartTimeShowNoTime() = appTest {
        BehindGate.enter()
        // Builds four items: event and evtsub, each once without startUtcMs and once with the
        // non-numeric string soon.
        val items = listOf(null, "soon").flatMap { start -> listOf("event", "evtsub").map { type ->
            JsonObject().put("type", type).put("name", "N").apply { start?.let { put("startUtcMs", it) } } } }
        setContent { Column { items.forEach { CardPresenterSelector(it) {} } } }
        waitForIdle()
        // No node in the four cards may contain the " | " separator or the LIVE badge.
        assertEquals(0, onAllNodes(hasText(" | ", substring = true) or hasText("LIVE")).fetchSemanticsNodes().size)
    }
}
