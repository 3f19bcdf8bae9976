/*
 * Adapts a remote catalogue service to the PageViewModel contract. Each browse, search and detail
 * method builds a JSON query from an action name, an id and the shared language code. It sends the
 * query through the client registered under "plugflix" in MenuRepository and reshapes the reply
 * into the lists and objects callers expect. A reply whose result is not 0, or any failure, gives
 * an empty or partial result instead of an exception. loadRecord and fetchRecord hand work to each
 * other through the useCollection flag in the url strings they emit, and resolvePlayUrl relies on
 * setServerConfig having stored per-server settings first.
 */
package app.sbox.kmp.moatv.playback

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.seasonsLabel
import app.sbox.kmp.moatv.api.PlugflixApi
import app.sbox.kmp.moatv.api.XtreamApi
import app.sbox.kmp.moatv.channels.MenuRepository
import com.sbox.common.storage.ConfigStore
import com.sbox.common.data.DebugConfig
import com.sbox.common.json.JsonArray
import com.sbox.common.json.JsonObject
import com.sbox.common.utils.ContentDecoder
import com.sbox.common.utils.CryptoUtils
import com.sbox.common.utils.HttpClientFactory
import io.github.aakira.napier.Napier
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsBytes
import io.ktor.http.URLBuilder
import io.ktor.http.URLProtocol
import io.ktor.http.Url
import io.ktor.http.isSuccess
import java.util.ArrayList
import java.util.HashMap
import org.jetbrains.compose.resources.getString

/**
 * baseUrl goes with every sendAppRequest call. Besides it, instances hold no state, so the
 * language and server settings in the companion are shared by all providers.
 */
class PlugflixProvider(private val baseUrl: String) : PageViewModel() {

    companion object {
        /**
         * Read once from ConfigStore when the companion is first loaded, falling back to an empty
         * string. Because these are Compose states, writing them changes what langCode() returns
         * for later requests.
         */
        @JvmField val plugLangCodeState: MutableState<String> = mutableStateOf(ConfigStore.getInstance().get("plugLangCode").asString(""))
        @JvmField val plugLangNameState: MutableState<String> = mutableStateOf(ConfigStore.getInstance().get("plugLangName").asString(""))
        // Language code sent with every plugflix request
        fun langCode(): String {
            return plugLangCodeState.value
        }

        /**
         * Keyed by server_id. Each entry may hold sec_level, cot_pc and pfxinfo, which
         * resolvePlayUrl reads. setServerConfig replaces the whole object rather than merging into
         * it.
         */
        private var serverConfig: JsonObject = JsonObject()

        fun setServerConfig(config: JsonObject) {
            serverConfig = config
        }
    }

    /**
     * s is a JSON string whose id falls back to "home" when it is absent or unparsable. On home,
     * collections go straight into the result and every genre gets useSubBrowser. Elsewhere, if
     * genres exist, the collections are wrapped in a folder named after the request and placed
     * first among the genres.
     */
    override suspend fun loadRecord(s: String): JsonObject {
        val result = JsonObject()
        val list = ArrayList<JsonObject>()

        val jsonContent = try { JsonObject(s) } catch (ex: Exception) { JsonObject() }
        val id = jsonContent.get("id").asString("home")
        val isHome = (id == "home")
        if (isHome) {
            // Set before the request, so a home result carries autoSelGenre even when the request
            // fails.
            result.put("autoSelGenre", false)
        }
        val apiResponse = try {
            val query = JsonObject()
            query.put("action", "collections")
            query.put("id", id)
            query.put("lang", langCode())
            // A missing or wrongly typed registry entry, a network error or bad JSON all end in an
            // empty reply. The result check or its surrounding catch then returns what has been
            // built so far.
            val xtreamApi = MenuRepository.getInstance().apiClients["plugflix"]!! as PlugflixApi
            JsonObject(xtreamApi.sendAppRequest(query, baseUrl))
        } catch (ex: Exception) {
            JsonObject()
        }

        try {
            // Only result 0 counts as success. Otherwise a home result holds just autoSelGenre.
            val isSuccess = apiResponse.get("result").asInt() == 0
            if (!isSuccess) return result

            apiResponse.get("list").asArray().forEach { vodList ->
                try {
                    val vod = vodList.asObject()
                    vod.put("addonId", getAddonId())
                    val url = JsonObject()
                    // url is a JSON string holding only the id and no useCollection flag. When it
                    // comes back as s to fetchRecord, it therefore asks for contents. Items that
                    // fail here are skipped by the catch.
                    url.set("id", vod.get("id").asString())
                    vod.put("url", url.toJsonString())
                    list.add(vod)
                } catch (ex: Exception) {}
            }

            //genres
            val genreList = ArrayList<JsonObject>()
            val genres = apiResponse.get("genres").asArray(JsonArray())
            if (list.isNotEmpty()) {
                // Example: id "home" with 3 collections and 2 genres gives collections of 3 and
                // genres of 2. A non-home id named "Drama" with the same reply gives genres of 3:
                // the Drama folder, then the two genres.
                if (isHome || genres.isEmpty()) {
                    result.put("collections", list)
                } else {
                    val folder = JsonObject()
                    folder.put("type", "folder")
                    folder.put("name", jsonContent.get("name").asString(""))
                    folder.put("addonId", getAddonId())
                    folder.put("collections", list)
                    genreList.add(folder)
                }
            }
            genres.forEach { genreList2 ->
                try {
                    val genre = genreList2.asObject()
                    genre.put("addonId", getAddonId())
                    val url  = JsonObject()
                    url.set("name", genre.get("name").asString(""))
                    // useCollection makes fetchRecord send this genre back into loadRecord. The
                    // genre therefore opens as another collections page and carries its name for
                    // the folder.
                    url.set("useCollection", true)
                    url.set("id", genre.get("id").asString())
                    genre.put("url", url.toJsonString())
                    genre.set("useSubBrowser", isHome)
                    genreList.add(genre)
                } catch (ex: Exception) {}
            }
            // genres is left out rather than set to an empty list, so callers must read a missing
            // key as no genres.
            if (genreList.isNotEmpty()) result.set("genres", genreList)
        } catch (ex: Exception) {}
        return result
    }

    /**
     * list is put in result before anything can fail, so every return from this path carries it,
     * even if empty. Requests flagged useCollection go to loadRecord instead, which returns the
     * collections/genres shape.
     */
    override suspend fun fetchRecord(s: String): JsonObject {
        val result = JsonObject()
        val list = ArrayList<JsonObject>()
        result.put("list", list)
        val jsonContent = try { JsonObject(s) } catch (ex: Exception) { JsonObject() }
        val isCollection = jsonContent.get("useCollection").asBoolean(false)
        if (isCollection) return loadRecord(s)

        val id = jsonContent.get("id").asString("")
        val apiResponse = try {
            val query = JsonObject()
            query.put("action", "contents")
            query.put("id", id)
            query.put("lang", langCode())
            // page is sent only when the incoming request carries one, so a first request leaves
            // it out.
            if (jsonContent.has("page")) query.put("page", jsonContent.get("page").asInt())
            val xtreamApi = MenuRepository.getInstance().apiClients["plugflix"]!! as PlugflixApi
            JsonObject(xtreamApi.sendAppRequest(query, baseUrl))
        } catch (e: Exception) {
            JsonObject()
        }

        try {
            val isSuccess = apiResponse.get("result").asInt() == 0
            if (!isSuccess) return result

            apiResponse.get("list").asArray(JsonArray()).forEach {
                try {
                    val mediaBean = it.asObject()
                    mediaBean.put("cardType", DebugConfig.defaultCardType())
                    mediaBean.put("addonId", getAddonId())
                    // media_url is renamed to url, the key resolvePlayUrl later reads from the
                    // object it receives.
                    mediaBean.put("url", mediaBean.get("media_url").asString())
                    mediaBean.remove("media_url")
                    list.add(mediaBean)
                } catch (ex: Exception) {}
            }
            try {
                //page
                jsonContent.set("page", apiResponse.get("nextPage").asInt())
                result.set("nextPage", jsonContent.toJsonString())
            } catch (ex: Exception) {}

        } catch (ex: Exception) {}
        return result
    }

    /**
     * Unlike fetchRecord, an empty query returns without a list key. searchType falls back to
     * "both", items are reshaped as in fetchRecord, and no paging token is produced.
     */
    override suspend fun search(o: JsonObject): JsonObject {
        val result = JsonObject()
        val searchKey = o.get("query").asString("")
        if(searchKey.isEmpty()) return result
        val list = ArrayList<JsonObject>()
        result.put("list", list)
        try {
            val query = JsonObject()
            query.put("action", "search")
            query.put("lang", langCode())
            query.put("query", searchKey)
            query.put("type", o.get("searchType").asString("both"))
            val xtreamApi = MenuRepository.getInstance().apiClients["plugflix"]!! as PlugflixApi
            val apiResponse = JsonObject(xtreamApi.sendAppRequest(query, baseUrl))
            val isSuccess = apiResponse.get("result").asInt() == 0
            if (!isSuccess) return result
            apiResponse.get("list").asArray().forEach {
                try {
                    val mediaBean = it.asObject()
                    mediaBean.put("cardType", DebugConfig.defaultCardType())
                    mediaBean.put("addonId", getAddonId())
                    mediaBean.put("url", mediaBean.get("media_url").asString())
                    mediaBean.remove("media_url")
                    list.add(mediaBean)
                } catch (ex: Exception) {}
            }
        } catch (e: Exception) {}
        return result
    }

    /**
     * Every object is accepted, whatever it contains.
     */
    override fun isValid(o: JsonObject): Boolean {
        return true
    }

    override fun isSearchSupported(): Boolean {
        return true
    }

    /**
     * Builds display fields from the given object alone, with no request. Most fields sit in their
     * own try, so a missing or mistyped value drops only that entry.
     */
    override suspend fun loadMediaInfo(a: JsonObject): JsonObject {
        val result = JsonObject()
        try {
            val type = a.get("type").asString("")
            // regularSynopsis is preferred over synopsis, and plot is stored only when it has
            // non-blank text.
            var plot = a.get("regularSynopsis").asString("")
            if (plot.isEmpty()) plot = a.get("synopsis").asString("")
            if (plot.isNotBlank()) result.put("plot", plot)
            try { result.put("year", a.get("releaseYear").asString()) } catch (e: Exception) { }
            try { result.put("rating", a.get("rating").get("id").asInt()) } catch (e: Exception) { }
            // Integer division: 5430 becomes 90, and anything under 60 becomes 0.
            try { result.put("duration", a.get("runtime").asInt() / 60) } catch (e: Exception) { }
            // The localized seasonsLabel resource, a space, then seasonCount.
            try { result.put("numSeasonsLabel", "${getString(Res.string.seasonsLabel)} ${a.get("seasonCount").asString()}") } catch (e: Exception) { }
            //image
            var fanArt: String
            // Episodes use only interestingMoment. Other types prefer storyArt and fall back to
            // interestingMoment, both read at the _665x375 key.
            if (type.equals("episode", true)) {
                fanArt = try { a.get("interestingMoment").get("_665x375").asString() } catch (e: Exception) { "" }
            } else {
                fanArt = try { a.get("storyArt").get("_665x375").asString() } catch (e: Exception) { "" }
                if (fanArt.isEmpty()) {
                    fanArt = try { a.get("interestingMoment").get("_665x375").asString() } catch (e: Exception) { "" }
                }
            }
            if (fanArt.isNotBlank()) result.put("fanArt", fanArt)
            try { result.put("brandArt", a.get("artWorkByType").get("_550x124").asString()) } catch (e: Exception) { }
            //genres
            var genres = ""
            a.get("genres").asArray(JsonArray()).forEach {
                try { genres += "${it.asString()}, " } catch (e: Exception) {}
            }
            // Each element is appended with a trailing ", ", and the regex removes only the final
            // one, so ["A","B"] becomes "A, B". Elements that fail to convert are skipped.
            if (genres.isNotEmpty()) result.put("genres", genres.replace(", \$".toRegex(), ""))
            //casts
            var casts = ""
            a.get("casts").asArray(JsonArray()).forEach {
                try { casts += "${it.asString()}, " } catch (e: Exception) {}
            }
            if (casts.isNotEmpty()) result.put("actor", casts.replace(", \$".toRegex(), ""))
            //director
            var director = ""
            a.get("directors").asArray(JsonArray()).forEach {
                try { director += "${it.asString()}, " } catch (e: Exception) {}
            }
            if (director.isNotEmpty()) result.put("director", director.replace(", \$".toRegex(), ""))
            //tags
            var tags = ""
            a.get("tags").asArray(JsonArray()).forEach {
                // Tags use a bullet separator, and the trailing one is stripped the same way.
                try { tags += "${it.asString()} \u2022 " } catch (e: Exception) {}
            }
            if (tags.isNotEmpty()) result.put("tags", tags.replace(" \u2022 \$".toRegex(), ""))
        } catch (e: Exception) {}

        return result
    }

    /**
     * mediaInfo is always present. Only the season type triggers a mediaInfo request for the
     * season list; other types return after the local metadata.
     */
    override suspend fun loadDetails(a: JsonObject): JsonObject {
        val result = JsonObject()
        result.put("mediaInfo", loadMediaInfo(a))
        val type = a.get("type").asString("")
        if (!type.equals("season", true)) return result

        val mediaResponse = try {
            val query = JsonObject()
            query.put("action", "mediaInfo")
            query.put("lang", langCode())
            query.put("id", a.get("id").asString())
            val xtreamApi = MenuRepository.getInstance().apiClients["plugflix"]!! as PlugflixApi
            JsonObject(xtreamApi.sendAppRequest(query, baseUrl))
        } catch (ex: Exception) {
            JsonObject()
        }
        try {
            //seasonsList
            val seasonList = ArrayList<JsonObject>()
            mediaResponse.get("seasons").asArray().forEach { seasonsBean ->
                try {
                    val seasonsObj = seasonsBean.asObject()
                    // Joins the show title and the season name with a space, e.g. "Show" and
                    // "Season 1" give "Show Season 1".
                    val title = try { "${a.get("title").asString("")} ${seasonsObj.get("name").asString("")}" } catch (e: Exception) { seasonsObj.get("name").asString("")}
                    val list = ArrayList<JsonObject>()
                    seasonsObj.get("episodes").asArray().forEach {
                        try {
                            val mediaBean = it.asObject()
                            // Episodes use the nbanner card type instead of DebugConfig's default.
                            // Each also carries seasonName, so every card knows its season.
                            mediaBean.put("cardType", "nbanner")
                            mediaBean.put("addonId", getAddonId())
                            mediaBean.put("seasonName", title)
                            mediaBean.put("url", mediaBean.get("media_url").asString())
                            mediaBean.remove("media_url")
                            list.add(mediaBean)
                        } catch (ex: Exception) {}
                    }
                    // Seasons with no episodes left after filtering are dropped. shortName falls
                    // back to the full title.
                    if (list.isNotEmpty()) {
                        val seasonMap = JsonObject()
                        seasonMap.set("name", title)
                        seasonMap.set("shortName", seasonsObj.get("shortName").asString(title))
                        seasonMap.set("list", list)
                        seasonList.add(seasonMap)
                    }
                } catch (ex: Exception) {}
            }
            if (seasonList.isNotEmpty()) result.put("seasons", seasonList)
        } catch (e: Exception) {}
        return result
    }

    /**
     * The item's server_id picks its settings from serverConfig. The first request does not follow
     * redirects. A 3xx reply swaps url for its Location header, and a successful HTML reply is
     * decrypted into the url. Any other successful reply keeps the url and marks it direct, which
     * skips the QUIC rewrite below.
     */
    override suspend fun resolvePlayUrl(o: JsonObject): JsonObject {
        val result = JsonObject()
        try {
            val xtreamApi = MenuRepository.getInstance().apiClients["plugflix"]!! as PlugflixApi
            val serverId = o.get("server_id").asString()
            val serverInfo = serverConfig.get(serverId).asObject()
            val secLevel = serverInfo.get("sec_level").asInt(0)
            var cotPc = serverInfo.get("cot_pc").asString("")
            // The cookie is sent only when cot_pc is non-empty, both on this request and in the
            // returned headers.
            if (cotPc.isNotEmpty()) cotPc = "cot_pc=${cotPc}"
            val pfxinfo = serverInfo.get("pfxinfo").asObject(JsonObject())
            var url = o.get("url").asString()
            val asJson = JsonObject()
            asJson.put("url", url)
            // Redirects are off so that a 3xx status reaches the code below and its Location can
            // be read.
            asJson.put("followRedirects", false)
            asJson.put("useDoh", true)
            if (pfxinfo.isNotEmpty()) asJson.put("pfxInfo", pfxinfo)
            val headers = HashMap<String, String>()
            headers["User-Agent"] = xtreamApi.getUserAgent()
            if (cotPc.isNotEmpty()) headers["Cookie"] = cotPc
            val client = HttpClientFactory.getInstance().createClient(asJson)
            // Set when the server answers successfully with content that is not an HTML page
            var isDirect = false
            // A failed request closes the client before the error goes on to the outer catch.
            val response = try { client.get(url) {
                for (key in headers.keys) {
                    try {
                        // Append errors are ignored per header, so one bad value does not block
                        // the rest.
                        this.headers.append(key, headers[key]!!)
                    } catch (ex: Exception) { }
                }
            } } catch (ex: Exception) { client.close(); throw ex }
            // A failing status outside 300..399 keeps the original url, with isDirect still false.
            if (!response.status.isSuccess()) {
                val pageCode = response.status.value
                if (pageCode in (300..399)) {
                    url = response.headers["Location"].toString()
                }
            } else {
                try {
                    val contentType = response.headers["Content-Type"].toString()
                    if (contentType.contains("text/html")) {
                        // The HTML page carries the encrypted play URL
                        val body = response.bodyAsBytes()
                        var content = ""
                        try {
                            // ContentDecoder is tried first. If it throws, the raw bytes are read
                            // as UTF-8 text.
                            content = ContentDecoder.getInstance().decode(body)
                        } catch (ex: Exception) {
                            content = body.decodeToString()
                        }
                        // The key and IV come from the client registered under "nxt", not the
                        // plugflix one. Any failure in this block keeps the current url.
                        val xtreamApi = MenuRepository.getInstance().apiClients["nxt"]!! as XtreamApi
                        val iv = xtreamApi.getOutIv()
                        val key = xtreamApi.getOutKey()
                        url = CryptoUtils.getInstance().decrypt(content, key, iv)
                    } else { isDirect = true }
                } catch (ex: Exception) { }
            }
            // Reached on every path once a response exists, after any body has been read.
            client.close()
            if (url.isEmpty()) return result
            val uri = Url(url)
            val host = uri.host
            // Taken from the url before any rewrite, so it reports the scheme the server gave.
            result.put("protocol", uri.protocol.name)
            // Higher security levels are played over QUIC through Cronet, pinned to the resolved address
            if (!isDirect && secLevel >= 5) {
                // Only the first resolved address is used. If resolution throws, the host name
                // itself is used.
                val ipAddr = try {
                    val ips = HttpClientFactory.getInstance().resolveHost(host)
                    ips[0]
                } catch (ex: Exception) {
                    host
                }
                Napier.d(">>>> ipAddr = $ipAddr", null, "@devlog")
                // Keeps path and query but changes the scheme to https, the host to the fixed CDN
                // name and the port to 8889. Then /live/play is removed. For example, a path of
                // /live/play/x.m3u8 becomes /x.m3u8.
                url = URLBuilder(url).apply {
                    this.protocol = URLProtocol("https", uri.protocol.defaultPort)
                    this.host = "cdn.plugflix.net"
                    this.port = 8889
                }.build().toString()
                url = url.replace("/live/play", "")
                if (url.isEmpty()) return result
                val param = JsonObject()
                try {
                    val hostResolverRules = JsonObject()
                    // Maps the fixed CDN name to the address resolved from the original host, so
                    // requests to that name go to that address.
                    hostResolverRules.set("host_resolver_rules", "MAP cdn.plugflix.net $ipAddr")
                    param.set("HostResolverRules", hostResolverRules)
                    param.set("QUICIdleConnectionTimeoutSeconds", 300)
                } catch (ex: Exception) { }
                result.put("param", param)
                val quicHint = JsonObject()
                quicHint.set("host", "cdn.plugflix.net")
                quicHint.set("port", 8889)
                // Port and alternate port are both 8889, matching the rewritten url.
                quicHint.set("alternatePort", 8889)
                result.put("quicHint", quicHint)
                result.put("useCronet", true)
            }

            if (url.isEmpty()) return result
            Napier.d("PlayUrl = $url", null, "@Player")
            result.put("url", url)
            // Holds the User-Agent and optional Cookie from the first request, so the player can
            // send them again.
            result.put("headers", headers)
            result.put("useDoh", true)
            result.put("urlInfos", DebugConfig.FeatureFlags.getUrlInfos())
            if (pfxinfo.isNotEmpty()) result.put("pfxInfo", pfxinfo)
            return result
        } catch (e: Exception) {
            Napier.e("", e)
        }
        return result
    }

}
