/*
 * Serves live TV for one profile, reading category and channel lists from files under the profile
 * directory once LoadLiveCategoriesAction has run, and supplying per-channel EPG data. reset()
 * clears ready and reloads in the background. loadRecord and fetchRecord poll ready every 100 ms,
 * up to 6000 times (about ten minutes), before reading those files. loadEpg tries the cached EPG
 * first, then a configured EPG URL through the "bmx" client, then the "nxt" XtreamApi client, and
 * writes non-empty results back in the background.
 */
package app.sbox.kmp.moatv.vod

import androidx.lifecycle.viewModelScope
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.all_categories
import app.sbox.kmp.moatv.api.ApiClient
import app.sbox.kmp.moatv.api.XtreamApi
import app.sbox.kmp.moatv.channels.MenuRepository
import com.sbox.common.json.JsonArray
import com.sbox.common.json.JsonObject
import com.sbox.common.utils.AppStorage
import com.sbox.common.utils.ContentDecoder
import io.github.aakira.napier.Napier
import kotlin.io.encoding.Base64
import kotlin.time.Clock
import kotlin.time.Duration.Companion.hours
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.getString

class LiveTvViewModel(profileName: String, settings: JsonObject) : VodRepository() {
    /**
     * Gate for the file readers, false while reset() reloads. It starts false, so reads wait until
     * reset() finishes or setReady(true) is called.
     */
    private var ready = false

    init {
        // The profile name also serves as the addon id stamped on every record produced here.
        setAddonId(profileName)
        setProfileName(profileName)
        setSettings(settings)
        // Failure to create the EPG cache directory is ignored; later cache reads then fall back
        // to an empty result.
        try { AppStorage.getInstance().makeDirs(AppStorage.getInstance().rootPath()+"/$profileName/epgs") } catch (_: Exception) {}
        loadLocalData()
    }

    override fun getDataPrefix(): String {
        val prefix = AppStorage.getInstance().rootPath()+"/${getProfileName()}"
        // Creates the profile directory on every call, so callers can write under the returned
        // prefix.
        AppStorage.getInstance().makeDirs(prefix)
        return "$prefix/xtLive"
    }

    override fun reset() {
        // Once unlocked, reset() returns without reloading anything.
        if (isUnlocked()) return

        ready = false
        // Loading runs on the IO dispatcher; ready becomes true only after runSuspend returns,
        // which releases the waiting readers.
        viewModelScope.launch(Dispatchers.IO) {
            LoadLiveCategoriesAction(this@LiveTvViewModel).runSuspend(this)
            ready = true
            // Loaded: from now on its channels' favourites, locks and history are kept.
            unlocked = true
        }
    }

    fun isReady(): Boolean = ready

    fun setReady(value: Boolean) {
        ready = value
    }

    /** The main live source: its favourites open in the live TV player. */
    fun isItv(): Boolean = MenuRepository.getInstance().getHomeInfo().get("hasMainLive").asBoolean(false)

    override suspend fun loadRecord(category: String): JsonObject {
        val result = JsonObject()
        var loops = 0
        // Polls every 100 ms; after 6000 polls (about ten minutes) it gives up and returns the
        // empty object.
        while (!ready) {
            if (++loops>6000) return result
            delay(100)
        }

        try {
            // local
            val file = AppStorage.getInstance().rootPath()+"/${getProfileName()}/xtLiveCate.dat"
            val fileContent = AppStorage.getInstance().readBytes(file)
            // The file may be encoded for ContentDecoder or stored as plain UTF-8; a decode
            // failure falls back to the raw bytes.
            val text = try {
                ContentDecoder.getInstance().decode(fileContent)
            } catch (_: Exception) {
                fileContent.decodeToString()
            }

            // map
            val cates = JsonArray(text)
            val collections = arrayListOf<JsonObject>()
            // Each category becomes a grid folder whose url is a JSON object holding only its id,
            // e.g. {"id":"12"}, which fetchRecord parses back. Entries that are not objects are
            // skipped.
            cates.forEach {
                try {
                    val it = it.asObject()
                    val catId = it.get("id").asString("")
                    it.put("type", "folder")
                    it.put("viewType", "grid")
                    it.put("addonId", getAddonId())
                    it.put("url", JsonObject().apply {
                        set("id", catId)
                    }.toJsonString())
                    collections.add(it)
                }
                catch (_: Exception) {}
            }

            // display
            if (collections.size > 1) {
                // With two or more categories, an extra "all categories" folder holding every
                // category comes first, followed by the categories themselves.
                val genres = arrayListOf<JsonObject>()
                genres.add(JsonObject().apply {
                    put("type", "folder")
                    put("name", getString(Res.string.all_categories))
                    put("addonId", getAddonId())
                    put("collections", collections)
                })
                genres.addAll(collections)
                result.put("genres", genres)
            }
            else {
                // With exactly one category its channel list is returned directly; with none,
                // collections[0] throws and the catch yields the empty result.
                return fetchRecord(collections[0].get("url").asString(""))
            }
        }
        catch (_: Exception) {}
        return result
    }

    override suspend fun fetchRecord(category: String): JsonObject {
        // An empty category means the top level, so it goes back to loadRecord; a category url
        // built above is never empty because it is a serialized object.
        if (category.isEmpty()) return loadRecord(category)

        val result = JsonObject()
        val list = arrayListOf<JsonObject>()
        result.apply {
            put("list", list)
            put("viewType", "grid")
            put("cardType", "poster")
        }

        // Unparsable input becomes an empty object instead of throwing.
        val action = try { JsonObject(category) } catch (_: Exception) { JsonObject() }

        var loops = 0
        while (!ready) {
            if (++loops>6000) return result
            delay(100)
        }

        // local
        val json = try {
            // Channels of category 12 are read from xtLive_12.dat in the profile directory; any
            // read failure leaves json empty and so the list empty.
            val file = AppStorage.getInstance().rootPath()+"/${getProfileName()}/xtLive_${action.get("id").asString()}.dat"
            val fileContent = AppStorage.getInstance().readBytes(file)
            try {
                ContentDecoder.getInstance().decode(fileContent)
            } catch (_: Exception) {
                fileContent.decodeToString()
            }
        }
        catch (_: Exception) { "" }

        // data
        val programs = try { JsonArray(json) } catch(_: Exception) { JsonArray() }
        // Each channel is tagged as a live item of this addon; entries that are not objects are
        // dropped.
        programs.forEach {
            try {
                val it = it.asObject().apply {
                    put("type", "live")
                    put("addonId", getAddonId())
                }
                list.add(it)
            }
            catch(_: Exception) {}
        }

        return result
    }

    /**
     * Favourites, locks and history all depend only on isUnlocked().
     */
    override fun canSave(record: JsonObject): Boolean {
        return isUnlocked()
    }

    override fun canLock(record: JsonObject): Boolean {
        return isUnlocked()
    }

    override fun keepsHistory(record: JsonObject): Boolean {
        return isUnlocked()
    }

    private fun epgFilePath(epgId: String): String {
        // Keeps the id a single file name inside epgs: it rejects "." and "..", both slash kinds
        // and NUL, throwing IllegalArgumentException.
        require(epgId != "." && epgId != ".." && '/' !in epgId && '\\' !in epgId && '\u0000' !in epgId) {
            "Invalid EPG id"
        }
        return AppStorage.getInstance().rootPath()+"/${getProfileName()}/epgs/$epgId"
    }

    /**
     * Returns the cached EPG as stored, or an empty object if the id is rejected, the file is
     * missing or its text is not valid JSON.
     */
    fun loadCachedEpg(record: JsonObject): JsonObject {
        return try {
            val epgId = record.get("epgId").asString("")
            val file = epgFilePath(epgId)
            val fileContent = AppStorage.getInstance().readBytes(file)
            val text = try {
                ContentDecoder.getInstance().decode(fileContent)
            } catch (_: Exception) {
                fileContent.decodeToString()
            }
            JsonObject(text)
        }
        catch (_: Exception) {
            JsonObject()
        }
    }

    suspend fun loadEpg(
        item: JsonObject,
        allowExpire: Boolean = true
    ): JsonObject {
        // local
        val epgId = item.get("epgId").asString("")
        // Any nonzero epg_type selects the external EPG, but it is used only when epg_urlbase is
        // set as well.
        val useBmEpg = getSettings().get("epg_type").asInt(0) != 0
        val epgUrl = getSettings().get("epg_urlbase").asString("")
        val expireTs = item.get("uepgTs").asLong(0L)
        val nowTs = Clock.System.now().toEpochMilliseconds()
        // uepgTs is the cache expiry in epoch ms; an item without it counts as expired, unless
        // allowExpire is false, which checks the cache regardless of expiry.
        val expired = allowExpire && (expireTs < nowTs)
        // A rejected id yields null, so the fetch paths below still run but never save.
        val file = try { epgFilePath(epgId) } catch (_: IllegalArgumentException) { null }
        if (!expired) {
            try {
                val itemRecord = loadCachedEpg(item)
                val uprogs = itemRecord.get("progs").asArray()
                var allExpired = true
                // The cache is kept only if at least one program ends after now; a cache whose
                // last program ended an hour ago is refetched.
                for (i in 0..<uprogs.size()) {
                    try {
                        val po = uprogs.get(i)
                        val endUtcMs = po.get("endUtcMs").asLong(0L)
                        if (endUtcMs > nowTs) {
                            allExpired = false
                            break
                        }
                    }
                    catch(_: Exception) {}
                }
                if (!allExpired) {
                    return itemRecord
                }
            }
            catch(_: Exception) {}
        }

        // fetch
        if (useBmEpg && epgUrl.isNotEmpty()) {
            try {
                // Any failure yields an empty object rather than falling through to the Xtream
                // path: once this branch is taken, its data is returned whether empty or not.
                val data = try {
                    val client = MenuRepository.getInstance().apiClients["bmx"] as ApiClient
                    JsonObject(client.fetchEpg(epgId, epgUrl))
                } catch (_: Exception) { JsonObject() }
                try {
                    if (file != null && data.get("progs").asArray().isNotEmpty()) {
                        // A non-empty result moves the item's expiry six hours ahead and saves the
                        // data in the background without waiting.
                        item.put("uepgTs", Clock.System.now().plus(6.hours).toEpochMilliseconds())
                        val saveData = data.toJsonString()
                        viewModelScope.launch(Dispatchers.IO) {
                            SaveTextAction(file, saveData).runSuspend(this)
                        }
                    }
                }
                catch(_: Exception) {}
                return data
            }
            catch(_: Exception) {}
        }

        val result = JsonObject()
        try {
            val channelId = item.get("id").asString()
            val client = MenuRepository.getInstance().apiClients["nxt"] as XtreamApi
            val resp = JsonObject().apply {
                put("action", "get_simple_data_table")
                put("stream_id", channelId)
            }
            // Requests the channel's listings with the get_simple_data_table action and the
            // profile settings.
            val json = client.requestPlaylistUrl(resp, getSettings(), hasHighSecurity())
            val resultRaw = JsonObject(json)
            val baseUrl = "${getSettings().get("protocol").asString("http")}://${getSettings().get("dns").asString()}"
            val username = getSettings().get("username").asString()
            val password = getSettings().get("password").asString()
            val epgData = resultRaw.get("epg_listings").asArray()
            val programs = JsonArray()
            result.put("progs", programs)
            epgData.forEach {
                try {
                    val it = it.asObject()
                    val program = JsonObject()
                    program.set("id", it.get("id").asString())
                    program.set("channelId", channelId)
                    // Titles and descriptions are Base64-decoded; timestamps are given as seconds
                    // in strings and stored in milliseconds.
                    program.set("title", Base64.decode(it.get("title").asString()).decodeToString())
                    program.set("startUtcMs", 1000L * it.get("start_timestamp").asString().toLong())
                    program.set("endUtcMs", 1000L * it.get("stop_timestamp").asString().toLong())
                    program.set("desc", Base64.decode(it.get("description").asString("")).decodeToString())
                    program.set("addonId", getAddonId())
                    program.set("useRedirect", item.get("useRedirect").asBoolean(false))
                    // A program with an archive becomes a dvr item with a timeshift URL; if
                    // building it throws, the program is still added.
                    if (it.get("has_archive").asInt(0) != 0) {
                        try {
                            program.set("type", "dvr")
                            var dvrStart = it.get("start").asString()
                            try {
                                // Turns a start of the form YYYY-MM-DD HH:MM:SS into
                                // YYYY-MM-DD:HH-MM; on any other shape the text built so far is
                                // kept.
                                val parts = dvrStart.split(" ")
                                dvrStart = "${parts[0]}:"
                                parts[1].split(":").let {
                                    dvrStart += "${it[0]}-${it[1]}"
                                }
                            } catch (_: Exception) {}
                            // The path holds the duration in whole minutes: start 3600 and stop
                            // 9000 seconds give 5400 / 60 = 90.
                            program.set("url", "$baseUrl/timeshift/$username/$password/${
                                (it.get("stop_timestamp").asString().toLong() - it.get("start_timestamp").asString().toLong()) / 60
                            }/${dvrStart}/${channelId}.ts")
                            program.set("cmd", "auto /media/${it.get("id").asString()}.mpg")
                        }
                        catch(e: Exception) { Napier.e("", e, "") }
                    }
                    programs.add(program)
                }
                catch(_: Exception) {}
            }
        }
        catch(_: Exception) {}

        try {
            // Only a non-empty listing is cached, and SaveExpiryAction receives the item along
            // with the result.
            if (file != null && result.get("progs").asArray().isNotEmpty()) {
                viewModelScope.launch(Dispatchers.IO) {
                    SaveExpiryAction(file, result, item).runSuspend(this)
                }
            }
        }
        catch(_: Exception) {}

        // A request that fails before progs is set returns an empty object.
        return result
    }
}
