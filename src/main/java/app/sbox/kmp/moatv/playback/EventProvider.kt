package app.sbox.kmp.moatv.playback

import app.sbox.kmp.moatv.api.HotEventsFetcher
import app.sbox.kmp.moatv.channels.MenuRepository
import com.sbox.common.json.JsonArray
import com.sbox.common.json.JsonObject
import kotlin.time.Clock

/**
 * Builds the cocoapp menu pages.
 *
 * Menu routes:
 * - `{"func":"home"}`            — all events flat, no folders
 * - `{"func":"root"}`            — root row: one folder per service that has events
 * - `{"func":"service","id":"..."}` — one service's events
 * - `{"func":"service","id":"...","isSub":true}` — one service's events as a grid of long banners
 */
class EventProvider : PageViewModel() {

    private var svcBaseUrl = ""
    private var teamBaseUrl = ""
    private var eventBaseUrl = ""
    private var services = JsonObject() // id → service object
    private var serviceIds = JsonArray() // ordered service id list for stable folder order
    private var teams = JsonObject() // id → team object
    private var events = JsonArray()

    /**
     * Fetches and parses the remote config.
     */
    private suspend fun loadConfig() {
        val cfg = try {
            // A missing client, a wrong type or a failed fetch all end in an empty config rather
            // than an error.
            val client = MenuRepository.getInstance().apiClients["cocoappv"]!! as HotEventsFetcher
            JsonObject(client.fetchHotEvents(getAddonId()))
        } catch (_: Exception) {
            JsonObject()
        }

        svcBaseUrl   = cfg["svcIUBase"].asString("")
        teamBaseUrl  = cfg["teamIUBase"].asString("")
        eventBaseUrl = cfg["eventIUBase"].asString("")

        // serviceDb is an array of objects; convert to id-keyed map + ordered id list.
        val newSvcDb = JsonObject()
        val newSvcIds = JsonArray()
        // Entries that are not objects or lack a string id are skipped, and the rest keep their
        // order.
        cfg["serviceDb"].asArray(JsonArray()).forEach { el ->
            try {
                val svc = el.asObject()
                val svcId = svc["id"].asString()
                // The id becomes the map key, so it is dropped from the stored object.
                svc.remove("id")
                newSvcDb[svcId] = svc
                newSvcIds.add(svcId)
            } catch (_: Exception) {
            }
        }
        // The new service map replaces the old one only when it is non-empty, so a failed fetch
        // keeps the previous services. Events below are always replaced, even with an empty array.
        if (newSvcDb.isNotEmpty()) {
            services = newSvcDb
            serviceIds = newSvcIds
        }

        // teamDb: array → id-keyed map
        val newTeamDb = JsonObject()
        cfg["teamDb"].asArray(JsonArray()).forEach { el ->
            try {
                val team = el.asObject()
                val teamId = team["id"].asString()
                team.remove("id")
                newTeamDb[teamId] = team
            } catch (_: Exception) {
            }
        }
        if (newTeamDb.isNotEmpty()) teams = newTeamDb

        events = cfg["events"].asArray(JsonArray())

        // Mark services that have at least one event
        events.forEach { el ->
            try {
                val svcId = el["svcId"].asString()
                // Events whose svcId is missing or not in the service map are ignored here, so
                // they never make a folder appear.
                services[svcId].asObject()["hasContents"] = true
            } catch (_: Exception) {
            }
        }

        // Sort events by start timestamp ascending (soonest first)
        events.sortWith { a: JsonObject, b: JsonObject ->
            try { a["startTs"].asLong().compareTo(b["startTs"].asLong()) } catch (_: Exception) { 0 }
        }
    }

    override suspend fun fetchRecord(pageUrl: String): JsonObject {
        val record = JsonObject()
        try {
            // pageUrl is parsed as a JSON route, and an unparsable one yields an empty record.
            val route = JsonObject(pageUrl)
            val fn = route["func"].asString()

            // ---------- root ----------
            // Returns a collection of folders, one per service that has events.
            // Each folder's url points back to {"func":"service","id":"..."}.
            if (fn == "root") {
                record["viewType"] = "row"
                val folderArr = ArrayList<JsonObject>()
                // The record holds the list before it is filled; buildFolders appends to the same
                // list.
                record["collections"] = folderArr
                buildFolders(folderArr)
                return record
            }

            // ---------- home: flat event list ----------
            // All events sorted by startTs. No folder nesting.
            if (fn == "home") {
                val list = ArrayList<JsonObject>()
                record["list"] = list
                populateEvents(list)
                return record
            }

            // ---------- Per-service: event list ----------
            // {"func":"service","id":"..."}              -> event list
            // {"func":"service","id":"...","isSub":true} -> event grid
            if (fn == "service") {
                try {
                    val list = ArrayList<JsonObject>()
                    record["list"] = list
                    val isSub = route["isSub"].asBoolean(false)
                    if (isSub) {
                        record["viewType"] = "grid"
                        record["cardType"] = "long_banner"
                    }
                    // The service route does not call loadConfig, so it lists events cached by the
                    // last root or home request. Before either has run, the list is empty.
                    addEventsForService(list, route["id"].asString(), isSub)
                } catch (_: Exception) {
                }
                return record
            }
        } catch (_: Exception) {
        }
        return record
    }

    /**
     * Builds folder entries for all services that have events, plus one leading
     * folder that groups the sub-folders of those services.
     *
     * @param folderArr
     */
    private suspend fun buildFolders(folderArr: ArrayList<JsonObject>) {
        loadConfig()
        val events = ArrayList<JsonObject>()
        val gpFolder = JsonObject().also {
            it["type"] = "folder"
            it["addonId"] = getAddonId()
            it["list"] = events
        }
        // The leading folder goes in first and its list is filled by reference in the loop below,
        // one grid entry per service folder.
        folderArr.add(gpFolder)
        serviceIds.forEach { idEl ->
            try {
                val svcId = idEl.asString()
                val svc = services[svcId].asObject()
                if (!svc["hasContents"].asBoolean(false)) return@forEach
                val folder = JsonObject().also {
                    it["type"] = "folder"
                    it["addonId"] = getAddonId()
                    it["name"] = svc["name"].asString()
                    it["icon"] = svcBaseUrl + svc["icon"].asString()
                    it["url"] = JsonObject().also { u ->
                        u["func"] = "service"
                        u["id"] = svcId
                    }.toJsonString()
                }.also { folderArr.add(it) }
                // Copy of the service folder that opens the grid view
                JsonObject(folder.toJsonString()).also {
                    it["type"] = "gpFolder"
                    it["addonId"] = getAddonId()
                    it["url"] = JsonObject().also { u ->
                        u["func"] = "service"
                        u["id"] = svcId
                        u["isSub"] = true
                    }.toJsonString()
                }.also { events.add(it) }
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Appends parsed event objects for a specific service id.
     *
     * @param arr
     * @param svcId
     * @param isSub
     */
    private fun addEventsForService(arr: ArrayList<JsonObject>, svcId: String, isSub: Boolean) {
        val type = if (isSub) "evtsub" else "event"
        events.forEach { el ->
            try {
                if (el["svcId"].asString() != svcId) return@forEach
                // Empty results, from ended events or failed builds, are left out.
                buildEvent(el.asObject(), type).takeIf { it.isNotEmpty() }?.let { arr.add(it) }
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Populates a list with all flattened event objects, ordered by start time.
     *
     * @param arr
     */
    private suspend fun populateEvents(arr: ArrayList<JsonObject>) {
        loadConfig()
        events.forEach { el ->
            try {
                buildEvent(el.asObject()).takeIf { it.isNotEmpty() }?.let { arr.add(it) }
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Builds a single flattened event object by augmenting the config entry
     * with base URLs and team icon lookups. Returns an empty object for events
     * that have already ended.
     *
     * @param evt
     * @param eventType
     * @return
     */
    private fun buildEvent(evt: JsonObject, eventType: String = "event"): JsonObject {
        val event = JsonObject()
        try {
            val startMs = evt["startTs"].asLong(0L)
            val duraMs = evt["dura"].asLong() * 1000L
            // Filter out events that have already ended (leftover stale entries in config)
            if (duraMs != 0L && (startMs + duraMs) < Clock.System.now().toEpochMilliseconds()) return event
            event["type"] = eventType
            event["addonId"] = getAddonId()
            event["id"] = evt["id"].asString()
            event["name"] = evt["name"].asString()
            event["rem"] = evt["rem"].asString()
            event["bgImg"] = eventBaseUrl + evt["bgImg"].asString()
            event["startUtcMs"] = startMs
            try {
                // If the team id or its icon is missing, team1 is left out of the event.
                event["team1"] = teamBaseUrl + teams[evt["team1"].asString()].asObject()["icon"].asString()
            } catch (_: Exception) {
            }
            try {
                event["team2"] = teamBaseUrl + teams[evt["team2"].asString()].asObject()["icon"].asString()
            } catch (_: Exception) {
            }

            val feeds = evt["urls"].asArray()
            val result = JsonArray()
            feeds.forEachIndexed { i, entry ->
                try {
                    JsonObject().also { f ->
                        f["name"] = entry["label"].asString("Team ${i + 1}")
                        // A feed without a url throws here and is not added to the result.
                        f["url"] = entry["url"].asString()
                        // Resolve team icon if referenced from teamDb
                        try {
                            val team = teams[entry["team"].asString()].asObject()
                            f["icon"] = teamBaseUrl + team["icon"].asString()
                        } catch (_: Exception) {
                        }
                    }.also { result.add(it) }
                } catch (_: Exception) {
                }
            }
            event["urls"] = result
        } catch (_: Exception) {
        }
        return event
    }

    /**
     * Returns a copy of the record with the request headers (user agent and
     * the stored `cot_pc` cookie) attached and DoH disabled.
     *
     * @param record
     * @return
     */
    override suspend fun resolvePlayUrl(record: JsonObject): JsonObject {
        // The JSON round trip copies the record, so the caller's object is not changed.
        val result = JsonObject(record.toJsonString())
        try {
            val client = MenuRepository.getInstance().apiClients["cocoappv"]!! as HotEventsFetcher
            val plugin = MenuRepository.getInstance().plugins[getAddonId()].asObject(JsonObject())
            val cookie = plugin["cot_pc"].asString("")
            val headers = HashMap<String, String>()
            // The plugin's stored user agent takes precedence over the client default.
            headers["User-Agent"] = plugin["user_agent"].asString(client.getUserAgent())
            // The Cookie header is sent only when a non-blank cot_pc value is stored.
            if (cookie.isNotBlank()) {
                headers["Cookie"] = "cot_pc=$cookie"
            }
            result["headers"] = headers
            result["useDoh"] = false
        } catch (_: Exception) {
        }
        return result
    }

}
