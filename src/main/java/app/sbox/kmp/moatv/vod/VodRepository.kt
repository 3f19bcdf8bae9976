/*
 * Maps Xtream-style server responses into the app's category and stream objects, finds a stream's
 * final play URL, and keeps per-id favorite, lock and watch-history flags in local files.
 * getCategories and getContents send a request through the XtreamApi client registered under
 * "nxt". They pass each returned item through mapCategory or mapStreamItem and drop any item that
 * throws. resolvePlayUrl probes the stored URL once with redirects off, then takes a redirect
 * target, decrypts an HTML body, or keeps the URL. The flag methods work on dictionaries in
 * userStore that loadLocalData fills, so it should run before them; they catch any failure from a
 * missing dictionary.
 */
package app.sbox.kmp.moatv.vod

import app.sbox.kmp.moatv.api.XtreamApi
import app.sbox.kmp.moatv.channels.MenuRepository
import app.sbox.kmp.moatv.playback.PageViewModel
import com.sbox.common.data.DebugConfig.FeatureFlags
import com.sbox.common.json.JsonArray
import com.sbox.common.json.JsonObject
import com.sbox.common.utils.AppStorage
import com.sbox.common.utils.ContentDecoder
import com.sbox.common.utils.CryptoUtils
import com.sbox.common.utils.HttpClientFactory
import io.github.aakira.napier.Napier
import io.ktor.client.request.prepareGet
import io.ktor.client.statement.bodyAsBytes
import io.ktor.http.URLBuilder
import io.ktor.http.URLProtocol
import io.ktor.http.Url
import io.ktor.http.isSuccess
import kotlin.time.Clock

open class VodRepository : PageViewModel() {
    /**
     * Only read here through isUnlocked; nothing in this class sets it, so it stays false unless a
     * subclass changes it.
     */
    protected var unlocked = false
    private var profileName = ""
    /**
     * Read throughout the class: protocol, dns, username and password build stream URLs, sec_level
     * gates security behavior, epg_type picks EPG ids, and pfxinfo is passed on to the player.
     */
    private var settings = JsonObject()
    /**
     * Holds three dictionaries keyed by stream id: "fav" and "lock" map to true, and "hist" maps
     * to an epoch-millisecond timestamp. After each change, the whole dictionary is written back
     * to its own file.
     */
    private val userStore = JsonObject()

    fun isUnlocked(): Boolean = unlocked
    fun getProfileName(): String = profileName
    fun setProfileName(name: String) { profileName = name }
    fun getSettings(): JsonObject = settings
    fun setSettings(value: JsonObject) { settings = value }

    /**
     * Each file is read under getDataPrefix(). A missing or unparseable file yields an empty
     * dictionary, so one bad file does not affect the other two. Calling this again replaces the
     * in-memory dictionaries with the file contents.
     */
    open fun loadLocalData() {
        val favFile = getDataPrefix() + "Fav.dat"
        val favData = try {
            JsonObject(AppStorage.getInstance().readText(favFile))
        } catch (e: Exception) {
            JsonObject()
        }
        userStore.put("fav", favData)

        val lockFile = getDataPrefix() + "Lock.dat"
        val lockData = try {
            JsonObject(AppStorage.getInstance().readText(lockFile))
        } catch (e: Exception) {
            JsonObject()
        }
        userStore.put("lock", lockData)

        val histFile = getDataPrefix() + "Hist.dat"
        val histData = try {
            JsonObject(AppStorage.getInstance().readText(histFile))
        } catch (e: Exception) {
            JsonObject()
        }
        userStore.put("hist", histData)
    }

    /**
     * A sec_level of 3 or above is passed to requestPlaylistUrl and makes getContents send sort
     * parameters; a missing value counts as 0.
     */
    open fun hasHighSecurity(): Boolean {
        return this.settings.get("sec_level").asInt(0) >= 3
    }

    open fun buildStreamUrl(baseUrl: String, streamType: String, username: String, password: String, streamId: String, ext: String): String {
        return "$baseUrl/$streamType/$username/$password/$streamId.$ext"
    }

    /**
     * Throws if category_id or category_name cannot be read as a string; both callers catch that
     * and skip the item.
     */
    private fun mapCategory(item: JsonObject): JsonObject {
        val obj = JsonObject()
        obj.set("id", item.get("category_id").asString().trim())
        obj.set("name", item.get("category_name").asString().trim())
        return obj
    }

    /**
     * Turns one server item into the app's stream object and throws when a required field is
     * empty, which both content callers treat as "drop this item". Series items get no url. Other
     * types use direct_source when present and otherwise get a URL built from the server base and
     * credentials.
     */
    internal fun mapStreamItem(item: JsonObject, baseUrl: String, username: String, password: String): JsonObject {
        // Movies and live items carry stream_id; the series_id fallback runs only when reading
        // stream_id throws.
        val streamId = try {
            item.get("stream_id").asString().trim()
        } catch (e: Exception) {
            item.get("series_id").asString().trim()
        }
        val primaryCatId = item.get("category_id").asString().trim()
        // An item without category_ids gets a one-element list holding its category_id, so every
        // result carries at least one category id.
        var catIds = item.get("category_ids").asArray(JsonArray())
        if (catIds.isEmpty()) {
            val catIdArray = JsonArray()
            catIdArray.add(primaryCatId)
            catIds = catIdArray
        }
        val streamName = item.get("name").asString().trim()
        // An item with no stream_type is treated as a series.
        val streamType = item.get("stream_type").asString("series").trim()
        
        var playUrl = ""
        var useRedirect = false
        
        if (streamType != "series") {
            playUrl = item.get("direct_source").asString("")
            // useRedirect ends up true only when enc_redir is 1 and the URL is built here; a
            // direct_source URL always resets it to false.
            useRedirect = item.get("enc_redir").asInt(0) == 1
            if (playUrl.isEmpty()) {
                // container_extension defaults to ts; for example a live item with id 42 becomes
                // .../live/u/p/42.ts.
                val ext = item.get("container_extension").asString("ts")
                playUrl = buildStreamUrl(baseUrl, streamType, username, password, streamId, ext)
            } else {
                useRedirect = false
            }
        }
        
        // This check runs after URL building, so a bad item throws before any output object is
        // created.
        if (streamId.isEmpty() || streamName.isEmpty() || streamType.isEmpty()) {
            throw Exception("Empty required information")
        }
        
        val streamObj = JsonObject()
        streamObj.set("id", streamId)
        streamObj.set("addonId", this.getAddonId())
        streamObj.set("name", streamName)
        streamObj.set("type", streamType)
        
        // Non-series items take their poster from stream_icon and series from cover. Either way,
        // the two listed size segments are rewritten to w500 and other URLs pass through
        // unchanged.
        if (streamType != "series") {
            val posterUrl = item.get("stream_icon").asString("")
            streamObj.set("icon", posterUrl.replace("/w600_and_h900_bestv2/", "/w500/", false).replace("/w154/", "/w500/", false))
        } else {
            val posterUrl = item.get("cover").asString("")
            streamObj.set("icon", posterUrl.replace("/w600_and_h900_bestv2/", "/w500/", false).replace("/w154/", "/w500/", false))
        }
        
        if (playUrl.isNotEmpty()) {
            streamObj.set("url", playUrl)
            streamObj.set("useRedirect", useRedirect)
        }
        streamObj.set("categoryIds", catIds)
        
        // A live item with an EPG channel id gets hasEpg. When epg_type is 1 the server's EPG
        // channel id is kept; any other value uses the stream id. Live items always get hasDvr
        // from tv_archive, and all other types get tmdbId instead.
        if (streamType.equals("live", ignoreCase = true)) {
            val epgId = item.get("epg_channel_id").asString("")
            if (epgId.isNotEmpty()) {
                streamObj.set("hasEpg", true)
                val epgType = this.settings.get("epg_type").asInt(0)
                if (epgType == 1) {
                    streamObj.set("epgId", epgId)
                } else {
                    streamObj.set("epgId", streamId)
                }
            }
            streamObj.set("hasDvr", item.get("tv_archive").asInt(0) != 0)
        } else {
            streamObj.set("tmdbId", item.get("tmdb").asString(""))
        }
        
        // added and last_modified are optional; a missing value leaves the key unset instead of
        // failing the item.
        try {
            streamObj.set("added", item.get("added").asString())
        } catch (e: Exception) {}
        
        try {
            streamObj.set("lastModified", item.get("last_modified").asString())
        } catch (e: Exception) {}
        
        return streamObj
    }

    /**
     * Joins up to two cookies, for example cot_pc=A; sin=B. A cookie is skipped when it is empty
     * or its lookup throws, including when getUrlInfos has no entries. Returns an empty string
     * when neither is present, and resolvePlayUrl then sends no Cookie header.
     */
    internal fun buildCookieHeader(): String {
        var cookie = ""
        try {
            val epgSettings = MenuRepository.getInstance().getEpgSettings()
            val cot = epgSettings.get("cotPc").asString()
            if (cot.isNotEmpty()) {
                cookie = "cot_pc=$cot"
            }
        } catch (e: Exception) {}
        try {
            val profile = FeatureFlags.getUrlInfos()[0]
            val sin = profile.get("sin").asString()
            if (sin.isNotEmpty()) {
                if (cookie.isNotEmpty()) cookie += "; "
                cookie += "sin=$sin"
            }
        } catch (e: Exception) {}
        return cookie
    }

    /**
     * Normalizes a detail response into plot, fanArt, trailer, director, actor, genres, year, age
     * and duration. Where two field names can hold the same value, the first non-empty one wins,
     * for example description over plot and actors over cast.
     */
    protected fun mapVideoInfo(rawInfo: JsonObject): JsonObject {
        val info = JsonObject()
        val plot = rawInfo.get("description").asString("")
        info.put("plot", if (plot.isEmpty()) rawInfo.get("plot").asString("") else plot)
        // Use the first usable backdrop, normalized to the w780 size
        for (backdropEl in rawInfo.get("backdrop_path").asArray(JsonArray())) {
            try {
                var fanArt = backdropEl.asString()
                fanArt = fanArt.replace("/original/", "/w780/", false)
                fanArt = fanArt.replace("/w600_and_h900_bestv2/", "/w780/", false)
                fanArt = fanArt.replace("/w220_and_h330_face/", "/w780/", false)
                fanArt = fanArt.replace("/w1280/", "/w780/", false)
                fanArt = fanArt.replace("/w300/", "/w780/", false)
                fanArt = fanArt.replace("/w185/", "/w780/", false)
                // Non-string and empty entries are skipped and only the first usable one is kept,
                // so fanArt is absent when none qualifies.
                if (fanArt.isNotEmpty()) {
                    info.put("fanArt", fanArt)
                    break
                }
            } catch (e: Exception) {}
        }
        info.put("trailer", rawInfo.get("youtube_trailer").asString(""))
        info.put("director", rawInfo.get("director").asString(""))
        val actor = rawInfo.get("actors").asString("")
        info.put("actor", if (actor.isEmpty()) rawInfo.get("cast").asString("") else actor)
        info.put("genres", rawInfo.get("genre").asString(""))
        var releaseDate = rawInfo.get("releasedate").asString("")
        if (releaseDate.isEmpty()) releaseDate = rawInfo.get("releaseDate").asString("")
        if (releaseDate.isNotEmpty()) {
            try {
                // year is the text before the first dash, so 2019-05-01 gives 2019; a non-numeric
                // prefix leaves year unset.
                info.put("year", releaseDate.split("-")[0].toInt())
            } catch (e: Exception) {}
        }
        val age = rawInfo.get("age").asString("")
        if (age.isNotEmpty()) {
            try {
                // Non-digits are stripped, so "16+" gives 16; a value with no digits leaves age
                // unset.
                info.put("age", age.replace(Regex("[^0-9]"), "").toInt())
            } catch (e: Exception) {}
        }
        // Duration in minutes: explicit value, then seconds, then episode run time
        var duration = try {
            rawInfo.get("duration").asString().toInt()
        } catch (e: Exception) { 0 }
        // duration_secs uses integer division, so 5400 gives 90 while 59 gives 0, which then falls
        // through to episode_run_time.
        if (duration == 0) duration = rawInfo.get("duration_secs").asInt(0) / 60
        if (duration == 0) {
            duration = try {
                rawInfo.get("episode_run_time").asString().toInt()
            } catch (e: Exception) { 0 }
        }
        info.put("duration", duration)
        return info
    }

    /**
     * Sends the action named by type and accepts two response shapes: a bare JSON array, or an
     * object with a list and an optional pageInfo. If the bare array fails to parse, the result
     * has an empty list. Any failure in the object path returns an object with no list key.
     */
    open suspend fun getCategories(type: String): JsonObject {
        val failResult = JsonObject()
        try {
            val protocol = "nxt"
            // The cast throws when no client is registered under that key or the client is of
            // another type, and the outer catch then returns the empty result.
            val addon = MenuRepository.getInstance().apiClients[protocol] as XtreamApi
            val actionObj = JsonObject()
            actionObj.put("action", type)
            val res = addon.requestPlaylistUrl(actionObj, settings, hasHighSecurity())
            
            // Only the first character decides the shape; anything that does not start with [ is
            // parsed as an object.
            if (res.startsWith("[")) {
                val resArrayObj = JsonObject()
                val items = try {
                    JsonArray(res)
                } catch (e: Exception) {
                    JsonArray()
                }
                val categories = JsonArray()
                for (itemEl in items) {
                    try {
                        categories.add(this.mapCategory(itemEl.asObject()))
                    } catch (e: Exception) {}
                }
                resArrayObj.set("list", categories)
                return resArrayObj
            } else {
                val contentsObj = JsonObject()
                val resObj = JsonObject(res)
                val items = resObj.get("list").asArray()
                
                val categories = JsonArray()
                for (itemEl in items) {
                    try {
                        categories.add(this.mapCategory(itemEl.asObject()))
                    } catch (e: Exception) {}
                }
                contentsObj.set("list", categories)
                
                // pageInfo is copied only when it is present as an object.
                try {
                    val pageInfo = resObj.get("pageInfo").asObject()
                    contentsObj.set("pageInfo", pageInfo)
                } catch (e: Exception) {}
                
                return contentsObj
            }
        } catch (e: Exception) {
            return failResult
        }
    }

    /**
     * Uses the same two response shapes as getCategories, but items go through mapStreamItem with
     * the server base and credentials, so each non-series item carries a ready play URL. By
     * default it sends category "0", and a page or perPage of -1 means that parameter is not sent.
     */
    open suspend fun getContents(
        type: String,
        categoryId: String = "0",
        query: String = "",
        page: Int = -1,
        perPage: Int = -1,
        sort: String = "",
        order: String = ""
    ): JsonObject {
        val failResult = JsonObject()
        try {
            val protocol = "nxt"
            val baseProtocol = settings.get("protocol").asString("http")
            val serverBase = baseProtocol + "://" + settings.get("dns").asString()
            val username = settings.get("username").asString()
            val password = settings.get("password").asString()
            val highSec = hasHighSecurity()
            
            val addon = MenuRepository.getInstance().apiClients[protocol] as XtreamApi
            val reqObj = JsonObject()
            reqObj.put("action", type)
            reqObj.put("category_id", categoryId)
            if (query.isNotEmpty()) reqObj.put("query", query)
            // page and count are sent as strings, and only when 0 or greater.
            if (page > -1) reqObj.put("page", page.toString())
            if (perPage > -1) reqObj.put("count", perPage.toString())
            
            // Below the high security level, sort and order are ignored.
            if (highSec) {
                if (sort.isNotBlank()) reqObj.put("sortby", sort)
                if (order.isNotBlank()) reqObj.put("sortin", order)
            }
            
            val res = addon.requestPlaylistUrl(reqObj, this.settings, highSec)
            
            if (res.startsWith("[")) {
                val finalObj = JsonObject()
                val items = try {
                    JsonArray(res)
                } catch (e: Exception) {
                    JsonArray()
                }
                val validItems = JsonArray()
                for (itemEl in items) {
                    try {
                        validItems.add(this.mapStreamItem(itemEl.asObject(), serverBase, username, password))
                    } catch (e: Exception) {}
                }
                finalObj.set("list", validItems)
                return finalObj
            } else {
                val contentsObj = JsonObject()
                val resObj = JsonObject(res)
                val items = resObj.get("list").asArray()
                
                val validItems = JsonArray()
                for (itemEl in items) {
                    try {
                        validItems.add(this.mapStreamItem(itemEl.asObject(), serverBase, username, password))
                    } catch (e: Exception) {}
                }
                contentsObj.set("list", validItems)
                
                try {
                    val pageInfo = resObj.get("pageInfo").asObject()
                    contentsObj.set("pageInfo", pageInfo)
                } catch (e: Exception) {}
                
                return contentsObj
            }
        } catch (e: Exception) {
            return failResult
        }
    }

    /**
     * Builds the player instruction for data.url: a User-Agent from the client, any cookies, DoH
     * on, the url infos and an optional pfxinfo. One GET with redirects off then picks the final
     * URL. A 3xx uses its Location, a non-HTML success keeps the URL, and an HTML success is
     * decoded and decrypted with the client's output key and IV.
     */
    override suspend fun resolvePlayUrl(data: JsonObject): JsonObject {
        val outObj = JsonObject()
        var playUrl = ""
        var noRedir = false
        val headerMap = java.util.HashMap<String, String>()
        
        try {
            val addon = MenuRepository.getInstance().apiClients["nxt"] as XtreamApi
            playUrl = data.get("url").asString("")
            
            headerMap["User-Agent"] = addon.getUserAgent()
            val cookieHeader = buildCookieHeader()
            if (cookieHeader.isNotEmpty()) {
                headerMap["Cookie"] = cookieHeader
            }
            
            // outObj is filled before the probe, so an early return still gives the player the
            // original URL and headers.
            outObj.put("url", playUrl)
            outObj.put("headers", headerMap)
            outObj.put("useDoh", true)
            outObj.put("urlInfos", FeatureFlags.getUrlInfos())
            
            try {
                val pfxInfo = settings.get("pfxinfo").asObject()
                outObj.put("pfxInfo", pfxInfo)
            } catch (e: Exception) {}
            
            // Sets up the probing client the same way as the player, but with followRedirects off
            // so a 3xx response is seen here.
            val instr = JsonObject()
            instr.put("url", playUrl)
            instr.put("useDoh", true)
            instr.put("urlInfos", FeatureFlags.getUrlInfos())
            instr.put("headers", headerMap)
            instr.put("followRedirects", false)
            
            try {
                val pfxInfo = settings.get("pfxinfo").asObject()
                instr.put("pfxInfo", pfxInfo)
            } catch (e: Exception) {}
            
            // Probe the URL without following redirects to find the actual play URL
            val client = HttpClientFactory.getInstance().createClient(instr)
            // A failed request closes the client before the error goes on to the outer catch.
            val resp = try { client.prepareGet(playUrl) {
                for (k in headerMap.keys) {
                    try {
                        headers.append(k, headerMap[k]!!)
                    } catch (e: Exception) {}
                }
            }.execute() } catch (e: Exception) { client.close(); throw e }
            // A non-success status outside 300..399 leaves playUrl as the original URL.
            if (!resp.status.isSuccess()) {
                if (resp.status.value in 300..399) {
                    playUrl = resp.headers.get("Location").toString()
                }
            } else {
                try {
                    // A non-HTML success means the URL already serves the stream, so noRedir skips
                    // the port-8889 rewrite below.
                    if (!resp.headers.get("Content-Type").toString().contains("text/html")) {
                        noRedir = true
                    } else {
                        // An HTML body carries the encrypted play URL
                        val bytes = resp.bodyAsBytes()
                        // The body is decoded with ContentDecoder when that works, and otherwise
                        // read as UTF-8 text. If decoding or decryption fails, the catch below
                        // keeps the original URL.
                        val responseText = try {
                            ContentDecoder.getInstance().decode(bytes)
                        } catch (e: Exception) {
                            bytes.decodeToString()
                        }
                        val cryptoTool = CryptoUtils.getInstance()
                        playUrl = cryptoTool.decrypt(responseText, addon.getOutKey(), addon.getOutIv())
                    }
                } catch (e: Exception) {}
            }
            client.close()
            
            if (playUrl.isEmpty()) return outObj
            // Parsing happens only for a non-empty URL; the protocol entry records its scheme
            // name.
            val url = Url(playUrl)
            val host = url.host
            outObj.put("protocol", url.protocol.name)
            
            // Highest security level: play over QUIC on port 8889 with the host pinned to a resolved address
            if (!noRedir && settings.get("sec_level").asInt(0) >= 5) {
                // Takes the first address that DoH resolution returns. On any failure, including
                // an empty result, it falls back to the host name, so the rule below then maps the
                // host to itself.
                val singleIp = try {
                    val dohResolver = HttpClientFactory.getInstance()
                    val ipsArray = dohResolver.resolveHost(host)
                    ipsArray[0]
                } catch (e: Exception) {
                    host
                }
                Napier.d(">>>> ipAddr = $singleIp", tag = "@devlog")
                
                val builder = URLBuilder(playUrl)
                builder.protocol = URLProtocol("https", url.protocol.defaultPort)
                builder.port = 8889
                playUrl = builder.build().toString().replace("/live/play", "")
                if (playUrl.isEmpty()) return outObj
                
                val enableQuic = JsonObject()
                try {
                    val hResRules = JsonObject()
                    // The rule points the original host name at the resolved address, in the form
                    // MAP host address.
                    hResRules.set("host_resolver_rules", "MAP $host $singleIp")
                    enableQuic.set("HostResolverRules", hResRules)
                    enableQuic.set("QUICIdleConnectionTimeoutSeconds", 300)
                } catch (e: Exception) {}
                outObj.put("param", enableQuic)
                
                val quicHint = JsonObject()
                quicHint.set("host", host)
                quicHint.set("port", 8889)
                quicHint.set("alternatePort", 8889)
                outObj.put("quicHint", quicHint)
                outObj.put("useCronet", true)
            }
        } catch (e: Exception) {
            return outObj
        }
        
        try {
            // Writes the final URL over the one set before the probe; an empty URL returns the
            // object as it was.
            if (playUrl.isEmpty()) return outObj
            Napier.d("PlayUrl resolved", tag = "@Player")
            outObj.put("url", playUrl)
            outObj.put("headers", headerMap)
            outObj.put("useDoh", true)
            outObj.put("urlInfos", FeatureFlags.getUrlInfos())
            
            try {
                val pfxInfo = settings.get("pfxinfo").asObject()
                outObj.put("pfxInfo", pfxInfo)
            } catch (e: Exception) {}
        } catch (e: Exception) {
        }
        
        return outObj
    }

    override fun isSearchSupported(): Boolean {
        return true
    }

    /**
     * Matches the keyword, ignoring case, against names in the records fetchRecord returns for
     * {"id":"all"}; no server search is made. An empty keyword or any failure gives an empty list.
     */
    override suspend fun search(query: JsonObject): JsonObject {
        val resultObj = JsonObject()
        val items = ArrayList<JsonObject>()
        resultObj.put("list", items)
        
        val searchKeyword = query.get("query").asString("")
        if (searchKeyword.isEmpty()) return resultObj
        
        try {
            val paramObj = JsonObject()
            paramObj.set("id", "all")
            val actionStr = paramObj.toJsonString()
            val historyRecords = fetchRecord(actionStr)
            val rawList = historyRecords.get("list").value()
            // A list of any other type becomes an empty list, giving no matches.
            val records = (rawList as? ArrayList<JsonObject>) ?: ArrayList()
            for (itemEl in records) {
                try {
                    val name = itemEl.get("name").asString()
                    if (name.indexOf(searchKeyword, 0, ignoreCase = true) != -1) {
                        items.add(itemEl)
                    }
                } catch (e: Exception) {}
            }
        } catch (e: Exception) {
        }
        return resultObj
    }

    /**
     * This prefix goes before the three flag file names. It is empty here, so the files are
     * Fav.dat, Lock.dat and Hist.dat; a subclass may override it.
     */
    open fun getDataPrefix(): String {
        return ""
    }

    /**
     * An id never added, or any read failure, gives false.
     */
    override fun isFavorite(item: JsonObject): Boolean {
        return try {
            this.userStore.get("fav").get(item.get("id").asString()).asBoolean()
        } catch (e: Exception) { false }
    }

    /**
     * When canSave allows it, adds the item to favorites() and sets its id to true in the fav
     * dictionary, then rewrites the whole of Fav.dat.
     */
    override fun addFavorite(item: JsonObject) {
        if (!canSave(item)) return
        val history = favorites()
        history.add(item)
        try {
            val streamId = item.get("id").asString()
            val favDict = this.userStore.get("fav").asObject()
            favDict.put(streamId, true)
            val favFile = getDataPrefix() + "Fav.dat"
            AppStorage.getInstance().writeText(favFile, this.userStore.get("fav").asObject().toJsonString())
        } catch (e: Exception) {}
    }

    /**
     * Removes only the first list entry whose id matches, together with its dictionary flag, and
     * writes Fav.dat only when a match is found; an id not in favorites() changes nothing.
     */
    override fun removeFavorite(item: JsonObject) {
        if (!canSave(item)) return
        try {
            val streamId = item.get("id").asString()
            val history = favorites()
            for (i in 0 until history.size) {
                try {
                    val hist = history[i]
                    if (hist.get("id").asString() == streamId) {
                        history.removeAt(i)
                        val favDict = this.userStore.get("fav").asObject()
                        favDict.remove(streamId)
                        val favFile = getDataPrefix() + "Fav.dat"
                        AppStorage.getInstance().writeText(favFile, this.userStore.get("fav").asObject().toJsonString())
                        break
                    }
                } catch (e: Exception) {}
            }
        } catch (e: Exception) {}
    }

    override fun isLocked(item: JsonObject): Boolean {
        return try {
            this.userStore.get("lock").get(item.get("id").asString()).asBoolean()
        } catch (e: Exception) { false }
    }

    /**
     * Gated by canLock. The flag lives only in the lock dictionary, and the whole of Lock.dat is
     * rewritten after the change.
     */
    override fun lock(item: JsonObject) {
        if (!canLock(item)) return
        try {
            val streamId = item.get("id").asString()
            val lockDict = this.userStore.get("lock").asObject()
            lockDict.put(streamId, true)
            val lockFile = getDataPrefix() + "Lock.dat"
            AppStorage.getInstance().writeText(lockFile, this.userStore.get("lock").asObject().toJsonString())
        } catch (e: Exception) {}
    }

    /**
     * Removing an id that is not locked still rewrites Lock.dat.
     */
    override fun unlock(item: JsonObject) {
        if (!canLock(item)) return
        try {
            val streamId = item.get("id").asString()
            val lockDict = this.userStore.get("lock").asObject()
            lockDict.remove(streamId)
            val lockFile = getDataPrefix() + "Lock.dat"
            AppStorage.getInstance().writeText(lockFile, this.userStore.get("lock").asObject().toJsonString())
        } catch (e: Exception) {}
    }

    /**
     * Returns the timestamp written by addToHistory for this id, or 0 when no history is kept or
     * the id is absent.
     */
    override fun lastWatchedAt(item: JsonObject): Long {
        if (!keepsHistory(item)) return 0L
        return try {
            val histDict = this.userStore.get("hist")
            histDict.get(item.get("id").asString()).asLong()
        } catch (e: Exception) { 0L }
    }

    /**
     * Moves the item to the front of watchedList() and stamps its id with the current time, so the
     * list stays newest first with one entry per stamped id. Once the list passes 100 entries, the
     * oldest entry and its timestamp are dropped, and then Hist.dat is rewritten.
     */
    override fun addToHistory(item: JsonObject) {
        if (!keepsHistory(item)) return
        try {
            val streamId = item.get("id").asString()
            val histDict = this.userStore.get("hist").asObject()
            
            // The old list entry is looked for only when the dictionary already holds the id.
            if (histDict.has(streamId)) {
                val bookmarks = watchedList()
                for (i in 0 until bookmarks.size) {
                    try {
                        val bm = bookmarks[i]
                        if (bm.get("id").asString() == streamId) {
                            bookmarks.removeAt(i)
                            break
                        }
                    } catch (e: Exception) {}
                }
            }
            
            // Stored in epoch milliseconds; lastWatchedAt returns this value.
            val now = Clock.System.now().toEpochMilliseconds()
            histDict.set(streamId, now)
            
            val bookmarks = watchedList()
            bookmarks.add(0, item)
            // Keep at most 100 entries
            if (bookmarks.size > 100) {
                try {
                    val oldItem = bookmarks.removeAt(bookmarks.size - 1)
                    val oldId = oldItem.get("id").asString()
                    histDict.remove(oldId)
                } catch (e: Exception) {}
            }
            
            val histFile = getDataPrefix() + "Hist.dat"
            AppStorage.getInstance().writeText(histFile, this.userStore.get("hist").asObject().toJsonString())
        } catch (e: Exception) {
            Napier.e(
                "updateHistory() Error!!",
                e,
                "XreamAddon"
            )
        }
    }

    /**
     * Reads one file per key under <root>/<profileName>/playData. The key is seriesId when present
     * and id otherwise, so items sharing a seriesId share one file. Any failure returns an empty
     * object, including a missing file or a key that playDataFile rejects.
     */
    override fun loadPlayData(item: JsonObject): JsonObject {
        if (!keepsPlayData(item)) return JsonObject()
        try {
            val fileTool = AppStorage.getInstance()
            val dataDir = fileTool.rootPath() + "/" + profileName + "/playData"
            AppStorage.getInstance().makeDirs(dataDir)
            
            val key = try {
                item.get("seriesId").asString()
            } catch (e: Exception) {
                item.get("id").asString()
            }
            val filePath = playDataFile(dataDir, key)
            
            val dataBytes = AppStorage.getInstance().readBytes(filePath)
            // Falls back to plain UTF-8 text when ContentDecoder cannot decode, so files in either
            // form load.
            val decodedStr = try {
                ContentDecoder.getInstance().decode(dataBytes)
            } catch (e: Exception) {
                dataBytes.decodeToString()
            }
            return JsonObject(decodedStr)
        } catch (e: Exception) {
            return JsonObject()
        }
    }

    /**
     * Encodes the payload with ContentDecoder and overwrites the key's file. Failures are
     * swallowed, so the caller gets no sign that the save did not happen.
     */
    override fun savePlayData(item: JsonObject, payload: JsonObject) {
        if (!keepsPlayData(item)) return
        try {
            val dataDir = AppStorage.getInstance().rootPath() + "/" + profileName + "/playData"
            AppStorage.getInstance().makeDirs(dataDir)
            
            // Keyed as loadPlayData reads it: seriesId, else id.
            val filePath = playDataFile(dataDir, item.get("seriesId").asString(item.get("id").asString()))
            val encodedBytes = ContentDecoder.getInstance().encode(payload.toJsonString())
            AppStorage.getInstance().writeFile(filePath, encodedBytes)
        } catch (e: Exception) {
        }
    }

    /**
     * Rejects keys containing a slash, backslash or NUL so the key stays a single file name inside
     * dataDir; for example, key 123 gives dataDir/123.dat. The exception reaches the callers'
     * catch blocks, which return an empty object or skip the save.
     */
    private fun playDataFile(dataDir: String, key: String): String {
        if (key.contains('/') || key.contains('\\') || key.contains('\u0000')) {
            throw IllegalArgumentException("Invalid record id")
        }
        return "$dataDir/$key.dat"
    }

}
