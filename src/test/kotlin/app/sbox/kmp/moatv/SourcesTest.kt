/*
 * End-to-end tests of each addon kind's view model, run under runBlocking because the calls are
 * suspend functions. Most tests call BehindGate.enter() to get a MenuRepository, whose addons map
 * is keyed by addon id or by a URL under BehindGate.base. Small helpers turn pages into item lists
 * and names, run a search and take its first hit, and resolve a play URL, which open then fetches
 * through HttpClient2 with the request's headers. withPanel gives a test an edited copy of the
 * server's xtream data and its own data folder through system properties. It restores those
 * properties afterwards.
 */
package app.sbox.kmp.moatv

import androidx.paging.PagingSource
import app.resources.ResourceReader
import app.sbox.kmp.moatv.api.XtreamApi
import app.sbox.kmp.moatv.paging.CachedPagingSource
import app.sbox.kmp.moatv.paging.ListPagingSource
import app.sbox.kmp.moatv.playback.PageViewModel
import app.sbox.kmp.moatv.playback.PlayerPreferences
import app.sbox.kmp.moatv.playback.Repositories
import app.sbox.kmp.moatv.playback.YoutubePlayerService
import app.sbox.kmp.moatv.vod.LiveTvViewModel
import com.sbox.common.json.JsonArray
import com.sbox.common.json.JsonObject
import com.sbox.common.network.HttpClient2
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File
import java.nio.file.Files

/** Each addon kind lists, searches, details and resolves play URLs from the stand-in server's data. */
class SourcesTest {

    /**
     * A missing key reads as the empty default array, so the result is an empty list; each element
     * is taken as an object.
     */
    private fun JsonObject.items(key: String = "list"): List<JsonObject> = this[key].asArray(JsonArray()).map { it.asObject() }

    private fun names(page: JsonObject, key: String = "list") = page.items(key).map { it["name"].asString() }

    /**
     * first() throws when the search finds nothing, which fails the test at that point.
     */
    private suspend fun PageViewModel.find(query: String) = search(JsonObject().put("query", query)).items().first()

    /**
     * An answer without a url gives an empty string, so contains checks simply fail.
     */
    private suspend fun PageViewModel.play(record: JsonObject) = resolvePlayUrl(record)["url"].asString("")

    /** What the player opens: the stream through the hosts' stand-in, with the request's headers. */
    private suspend fun open(request: JsonObject): String =
        HttpClient2.get(JsonObject().put("url", request["url"].asString()).put("headers", request["headers"].value() ?: HashMap<String, String>()))

    @Test
    fun xtreamMoviesAndSeriesSearchDetailAndPlay() = runBlocking {
        val addons = BehindGate.enter().getAddons()
        val vod = addons["xvod"]!!
        val movie = vod.find("iron")
        assertEquals("Iron Pass", movie["name"].asString())
        assertTrue(vod.loadDetails(movie)["mediaInfo"]["plot"].asString().isNotEmpty())
        // An enc_redir stream hands over an encrypted page; the addon plays the URL inside it.
        assertTrue(vod.play(movie).contains("/hls/vod/movie202.m3u8"))
        assertTrue(names(vod.loadRelated(movie)).contains("Harbor Run"))

        val series = addons["xseries"]!!
        val details = series.loadDetails(series.find("night"))
        val episode = details.items("seasons").first().items().first()
        // Series episodes play from a direct file URL built on BehindGate.base, with no further
        // resolution.
        assertEquals("${BehindGate.base}/series/demo/demo123/3011.mp4", series.play(episode))
    }

    @Test
    fun xtreamCachesFavouritesAndProgressAreReadBackAfterARestart() = runBlocking {
        // var, because the repository is replaced below to act as a restart.
        var repo = BehindGate.enter()
        val movie = repo.getAddons()["xvod"]!!.find("wedding")
        repo.addFavorite(movie)
        repo.dispatchReset(movie)
        // Saves progress p=600 of d=5400; the p value is read back after the restart.
        repo.getAddons()["xvod"]!!.savePlayData(movie, JsonObject().put("p", 600).put("d", 5400))

        // Restarted while the panel refuses the account: the addon reads what it wrote before.
        val menu = BehindGate.menu()
        val entries = menu.items("menu")
        // Only the xvod entry gets the wrong password; the other entries keep theirs.
        entries.first { it["addonId"].asString() == "xvod" }["settings"].asObject().put("password", "wrong")
        (menu["menu"].value() as MutableList<Any?>).add(JsonObject(entries[1].toJsonString()).put("addonId", "xnone"))
        repo = BehindGate.enter(menu)
        val vod = repo.getAddons()["xvod"]!!
        // These genres can only come from what the first repository wrote, because the panel now
        // refuses the account.
        assertEquals(listOf("All categories", "Action", "Drama", "Comedy"), names(vod.loadRecord(""), "genres"))
        assertTrue(repo.canHandle(movie))
        assertTrue(vod.lastWatchedAt(movie) > 0)
        assertEquals(600, repo.getWatchProgress(movie)["p"].asInt())
        // A refused account with nothing cached leaves the addon empty.
        assertTrue(repo.getAddons()["xnone"]!!.loadRecord("").isEmpty())
    }

    /** Runs [block] with a panel whose data [edit] changed, and a data folder of its own. */
    private fun withPanel(edit: (JsonObject) -> Unit, block: suspend () -> Unit) {
        // A fresh temp folder per call keeps server edits and app data apart from other tests.
        val dir = Files.createTempDirectory("panel").toFile()
        File("stubs/server/data").copyRecursively(File(dir, "server"))
        val file = File(dir, "server/xtream.json")
        // also(edit) changes the parsed object in place before it is written back as JSON.
        file.writeText(JsonObject(file.readText()).also(edit).toJsonString())
        // The old data folder is kept so that finally can put it back.
        val dataDir = System.getProperty("moatv.dataDir")
        System.setProperty("moatv.serverData", "$dir/server")
        System.setProperty("moatv.dataDir", "$dir/app")
        try {
            runBlocking { block() }
        } finally {
            System.clearProperty("moatv.serverData")
            System.setProperty("moatv.dataDir", dataDir)
            dir.deleteRecursively()
        }
    }

    @Test
    fun xtreamPanelWithUnlistedCategoriesSeasonsAndDatesAndManyRecommendations() = withPanel({ panel ->
        // Comedy and Science Fiction are no longer listed; Night Desk has no TMDB id (so no
        // seasons) and no date; Harbor Run comes twenty times more, filling two TMDB pages.
        listOf("vod_categories", "series_categories").forEach { (panel[it].value() as MutableList<*>).removeLast() }
        panel["series"][0].asObject().apply { remove("tmdb"); put("last_modified", "") }
        val movies = panel["movies"].value() as MutableList<Any?>
        // Twenty copies of movies[0] get stream_ids 400 to 419 and tmdb ids 900400 to 900419.
        // toMap gives each copy its own entries.
        repeat(20) { movies.add(JsonObject((movies[0] as JsonObject).toMap()).put("stream_id", 400 + it).put("tmdb", "${900400 + it}")) }
    }) {
        val repo = BehindGate.enter()
        val vod = repo.getAddons()["xvod"]!!
        val series = repo.getAddons()["xseries"]!!
        // The twenty added copies share the first movie's data, so they all show up among Iron
        // Pass's related items.
        assertEquals(22, vod.loadRelated(vod.find("iron")).items().size)
        assertEquals(listOf("Far Relay", "Night Desk"), names(series.loadHome("")))
        assertEquals("ndTrail0301", series.loadDetails(series.find("night"))["mediaInfo"]["trailer"].asString())

        // A favourite and watched item of an unlisted category, synced once more: listed once each.
        for ((addon, query) in listOf(vod to "wedding", series to "relay")) {
            val item = addon.find(query)
            repo.addFavorite(item)
            repo.dispatchReset(item)
            // After reset, loadRecord syncs again. The item must still appear once in favourites
            // and once in watched, not twice.
            addon.reset()
            addon.loadRecord("")
            val id = item["id"].asString()
            // Both counts are compared as one pair, and the query names the addon in a failure
            // message.
            assertEquals(1 to 1, addon.favorites().count { it["id"].asString() == id } to addon.watchedList().count { it["id"].asString() == id }, query)
        }
    }

    @Test
    fun xtreamLiveListsChannelsWithTheirGuide() = runBlocking {
        val live = BehindGate.enter().getAddons()["xlive"]!! as LiveTvViewModel
        // Fetches the page behind the second genre entry's url.
        val news = live.fetchRecord(live.loadRecord("").items("genres")[1]["url"].asString())
        assertEquals(listOf("Moa News", "World Report 24", "Family News"), names(news))
        val channel = news.items().first()
        assertTrue(open(live.resolvePlayUrl(channel)).startsWith("#EXTM3U"))

        // epg_type 1: the account server's EPG host, its XMLTV times read as UTC milliseconds.
        val now = System.currentTimeMillis()
        // Refresh with no key, load size 20 and no placeholders; the cast fails the test if the
        // source returns an error result.
        val guide = (CachedPagingSource(channel).load(PagingSource.LoadParams.Refresh(null, 20, false)) as PagingSource.LoadResult.Page).data
        assertTrue(guide.isNotEmpty() && guide.all { (it as JsonObject)["endUtcMs"].asLong() > now })
        // Otherwise the panel's get_simple_data_table.
        live.getSettings().put("epg_type", 0)
        // A copy of the channel with epgId 101 leaves the original channel record unchanged.
        assertTrue(live.loadEpg(JsonObject(channel.toMap()).put("epgId", "101"), false).items("progs").any { it["type"].asString("") == "dvr" })
    }

    @Test
    fun xtreamApiRetriesWithTheAddressThePanelSees() = runBlocking {
        val repo = BehindGate.enter()
        // Stores an address the panel will not see, so the first request must recover from it.
        repo.setIpAddress("10.0.0.1")
        val settings = BehindGate.menu().items("menu").first()["settings"].asObject()
        val request = JsonObject().put("action", "get_live_categories")
        val answer = XtreamApi().requestPlaylistUrl(request, settings, true)
        // The answer text is the failure message, so an error reply is shown in full.
        assertEquals(3, JsonArray(answer).size(), answer)
        assertEquals("127.0.0.1", repo.getIpAddress())
        // With the stored address now matching, the call with false returns the same answer.
        assertEquals(answer, XtreamApi().requestPlaylistUrl(request, settings, false))
    }

    @Test
    fun plugflixPagesSearchesInTheChosenLanguageAndPlays() = runBlocking {
        val plugflix = BehindGate.enter().getAddons()["plugflix"]!!
        val home = plugflix.fetchRecord("{\"useCollection\":true}")
        assertEquals(listOf("Trending now", "New this week"), names(home, "collections"))

        // Page keys: key 1 reads the page the first load was told of, and the last page has no next key.
        val source = ListPagingSource(home.items("collections").first())
        val first = source.load(PagingSource.LoadParams.Refresh(null, 20, false)) as PagingSource.LoadResult.Page
        // First page: four items, and next key 1.
        assertEquals(4 to 1, first.data.size to first.nextKey)
        // Append with key 1 reads the remaining two items; a null next key marks the last page.
        val second = source.load(PagingSource.LoadParams.Append(1, 20, false)) as PagingSource.LoadResult.Page
        assertEquals(listOf("Flatmates", "Night Market"), second.data.map { (it as JsonObject)["name"].asString() })
        assertNull(second.nextKey)

        try {
            // The language is restored in finally, so later searches are not left in Spanish.
            PlayerPreferences.setLangCode("es")
            val show = plugflix.find("archivo")
            assertEquals("El archivo", show["name"].asString())
            // Season sizes in order: two episodes, then one.
            assertEquals(listOf(2, 1), plugflix.loadDetails(show).items("seasons").map { it.items().size })
        } finally {
            PlayerPreferences.setLangCode("")
        }
        // pf1 redirects (with its cot_pc cookie), pf2 hands over an encrypted page.
        assertTrue(open(plugflix.resolvePlayUrl(plugflix.find("salt road"))).startsWith("#EXTM3U"))
        assertTrue(plugflix.play(plugflix.find("night market")).contains("/hls/vod/pf-m4.m3u8"))
    }

    @Test
    fun ccontListsRowsAGridDetailsAndPlays() = runBlocking {
        // This addon is keyed by its URL under BehindGate.base, not by a short id.
        val ccont = BehindGate.enter().getAddons()["${BehindGate.base}/ccont"]!!
        val rows = ccont.fetchRecord("{\"action\":\"home\"}")
        assertEquals(listOf("Documentaries", "Concerts"), names(rows))
        val item = ccont.fetchRecord(rows.items().first()["url"].asString()).items().first()
        assertTrue(ccont.isValid(item))
        assertEquals("Hana Moll", ccont.loadDetails(item)["mediaInfo"]["director"].asString())
        val request = ccont.resolvePlayUrl(item)
        // The cookie travels in the request's headers, which open passes on to HttpClient2.
        assertEquals("cot_pc=cc-5a1", request["headers"]["Cookie"].asString())
        assertTrue(open(request).startsWith("#EXTM3U"))
    }

    @Test
    fun sportsEventsListServicesAndTheirEvents() = runBlocking {
        val events = BehindGate.enter().getAddons()["${BehindGate.base}/events"]!!
        val root = events.fetchRecord("{\"func\":\"root\"}").items("collections")
        // drop(1) skips the first collection, so only the sport entries are compared.
        assertEquals(listOf("Football", "Basketball"), root.drop(1).map { it["name"].asString() })
        val football = events.fetchRecord(root[1]["url"].asString()).items()
        assertEquals(listOf("Harbor FC vs Lake United", "North Rovers vs Harbor FC"), football.map { it["name"].asString() })
        assertEquals(2, football.first().items("urls").size)
        // value() is compared with false, so a missing useDoh (null) fails too.
        assertEquals(false, events.resolvePlayUrl(football.first())["useDoh"].value())
    }

    @Test
    fun playlistsListRegionsChannelsAndTheirStreams() = runBlocking {
        val addons = BehindGate.enter().getAddons()
        // Pairs each provider id with the region name it should list.
        for ((id, region) in listOf("samsung" to "United States", "plex" to "Canada", "pluto" to "Deutschland")) {
            val provider = addons[id]!!
            val regions = provider.fetchRecord("{\"useCollection\":true}").items("genres")
            val folder = regions.first { it["name"].asString() == region }
            val page = provider.fetchRecord(folder["url"].asString()).items()
            // Samsung and Pluto group a region's channels into folders; Plex lists them.
            val channel = page.first().items().firstOrNull() ?: page.first()
            // The message names the provider and channel URL that failed.
            assertTrue(open(channel).startsWith("#EXTM3U"), "$id ${channel["url"]}")
        }
    }

    @Test
    fun youtubeTrailerResolvesToItsManifest() = runBlocking {
        BehindGate.startServer()
        YoutubePlayerService.startPrefetch()
        // Polls every 50 ms until prefetch has set an API key. After 10 s withTimeout throws and
        // the test fails.
        withTimeout(10_000) { while (Repositories.getApiKey().isEmpty()) delay(50) }
        val request = YoutubePlayerService.fetchStreamUrl("https://www.youtube.com/watch?v=ndTrail0301")
        assertTrue(request["url"].asString().contains("/hls/vod/yt-ndTrail0301.m3u8"))
        assertTrue(open(request).startsWith("#EXTM3U"))
    }

    @Test
    fun resourceReaderFindsItsFiles() = runBlocking {
        // The bundled loader file must parse as a JSON object with a "layers" key.
        assertTrue(JsonObject(ResourceReader.readBytes("files/loader.json").decodeToString()).has("layers"))
    }
}
