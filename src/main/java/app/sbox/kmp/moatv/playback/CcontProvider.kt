/*
 * Turns a "ccont" content service into page records, details and play addresses for the page view
 * model. fetchRecord sends the caller's JSON payload through the CcontApi registered in
 * MenuRepository. It flattens either a plain list or a set of collections into one "list", tagging
 * each entry with the addon id. loadDetails nests the output of loadMediaInfo, which copies the
 * record's embedded mediaInfo fields. resolvePlayUrl asks the same API for media_info and probes
 * the record's url without following redirects. It takes the play address from a Location header,
 * from the url itself, or from a decrypted HTML body, which needs the "nxt" client to be
 * registered too.
 */
package app.sbox.kmp.moatv.playback

import app.sbox.kmp.moatv.api.CcontApi
import app.sbox.kmp.moatv.api.XtreamApi
import app.sbox.kmp.moatv.channels.MenuRepository
import com.sbox.common.data.DebugConfig
import com.sbox.common.json.JsonObject
import com.sbox.common.utils.ContentDecoder
import com.sbox.common.utils.CryptoUtils
import com.sbox.common.utils.HttpClientFactory
import io.github.aakira.napier.Napier
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsBytes
import io.ktor.http.HttpMethod
import io.ktor.http.URLBuilder
import io.ktor.http.URLProtocol
import io.ktor.http.Url
import io.ktor.http.isSuccess

class CcontProvider : PageViewModel() {

    /**
     * Only records whose useContentDetailView flag is true are accepted, with false passed to
     * asBoolean as the fallback for a missing flag.
     */
    override fun isValid(record: JsonObject): Boolean {
        return record.get("useContentDetailView").asBoolean(false)
    }

    /**
     * The returned object gets its "list" array before any request, so callers see that key even
     * when the request or parsing fails.
     */
    override suspend fun fetchRecord(payload: String): JsonObject {
        val out = JsonObject()
        val outList = arrayListOf<JsonObject>().also { out.put("list", it) }

        // A failed repository lookup, cast, payload parse or request gives an empty object, and
        // the steps below then turn it into the empty result.
        val data = try {
            val mnu    = MenuRepository.getInstance()
            val api    = mnu.apiClients["ccont"] as CcontApi
            val result = JsonObject(payload)
            JsonObject(api.sendRequest(result, getAddonId()))
        } catch (e: Exception) { JsonObject() }

        try {
            // Only result code 0 counts as success; any other code returns the empty list.
            if (data.get("result").asInt() != 0) return out

            // viewType and cardType are optional and are skipped when missing or unreadable.
            try { out.put("viewType", data.get("viewType").asString()) } catch (_: Exception) {}
            try { out.put("cardType", data.get("cardType").asString()) } catch (_: Exception) {}

            // A flat list wins when a response has both "list" and "collections"; entries that are
            // not objects are dropped.
            if (data.has("list")) {
                data.get("list").asArray()
                    .forEach { try { it.asObject()
                        .also { c -> c.put("addonId",  getAddonId()) }
                        .also { c -> outList.add(c) } } catch (_: Exception) {} }
            }
            else if (data.has("collections")) {
                data.get("collections").asArray()
                    .forEach { try { it.asObject()
                        .also { coll ->
                            try {
                                // Each item's url is its cc_params object written as a JSON
                                // string, and items without cc_params are dropped, so three items
                                // with one lacking cc_params leave two.
                                val itemList = coll.get("list").asArray().mapNotNull {
                                    try { it.asObject().also { item ->
                                        item.put("url", item.get("cc_params").asObject().toJsonString())
                                        item.put("addonId", getAddonId())
                                    } } catch (_: Exception) { null }
                                }
                                // When no item survives, the collection keeps its original list
                                // unchanged.
                                if (itemList.isNotEmpty()) coll.put("list", itemList)
                            } catch (_: Exception) {
                                // 목록을 읽을 수 없으면 컬렉션 자체의 cc_params 를 url 로 사용한다.
                                coll.put("url", coll.get("cc_params").asObject().toJsonString())
                            }
                        }
                        .also { coll ->
                            coll.put("addonId", getAddonId())
                        }
                        .also { coll -> outList.add(coll) } } catch (_: Exception) {} }
            }
        } catch (e: Exception) { }

        return out
    }

    /**
     * Blank or missing text fields are left out, and runtime becomes duration only when it reads
     * as an int; a record without a mediaInfo object yields an empty result.
     */
    override suspend fun loadMediaInfo(record: JsonObject): JsonObject {
        val out = JsonObject()
        return try {
            val info = record.get("mediaInfo").asObject()

            info.get("synopsis"       ).asString("").let { if (it.isNotBlank()) out.put("plot",     it) }
            info.get("releaseYear"    ).asString("").let { if (it.isNotBlank()) out.put("year",         it) }
            info.get("director"       ).asString("").let { if (it.isNotBlank()) out.put("director",   it) }
            info.get("casts"          ).asString("").let { if (it.isNotBlank()) out.put("actor",     it) }
            info.get("genres"         ).asString("").let { if (it.isNotBlank()) out.put("genres",     it) }
            info.get("fanArt"         ).asString("").let { if (it.isNotBlank()) out.put("fanArt",     it) }
            try { out.put("duration", info.get("runtime").asInt()) } catch (_: Exception) { }
            out
        } catch (e: Exception) {out }
    }

    override suspend fun loadDetails(record: JsonObject): JsonObject {
        val out = JsonObject()
        // The fields built by loadMediaInfo are nested under "mediaInfo".
        out.put("mediaInfo", loadMediaInfo(record))
        return out
    }

    /**
     * Records marked direct, or with no isDirectUrl flag because the fallback is true, get an
     * empty object back.
     */
    override suspend fun resolvePlayUrl(record: JsonObject): JsonObject {
        val out = JsonObject()
        val isDirect = record.get("isDirectUrl").asBoolean(true)
        // ---- 다이렉트 url ----------
        if ( isDirect ) return out
        try {
            var url = ""

            val mnu    = MenuRepository.getInstance()
            val api    = mnu.apiClients["ccont"] as CcontApi
            val data = try {
                val result = JsonObject()
                result.put("action", "media_info")
                result.put("id", record.get("id").asString())
                JsonObject(api.sendRequest(result, getAddonId()))
            } catch (_: Exception) { JsonObject() }
            // As in fetchRecord, a non-zero result code returns the empty object.
            if (data.get("result").asInt() != 0) return out

            val sec_level = data.get("sec_level").asInt(0)
            var cotPc     = data.get("cot_pc").asString("")
            // A value such as abc becomes the cookie string cot_pc=abc, which is sent only when
            // the server supplied one.
            if ( cotPc.isNotEmpty() ) cotPc =  "cot_pc=${cotPc}"
            val pfxInfo = data.get("pfx_info").asObject(JsonObject())

            // ---- 방향(리다이렉션) -----
            url = record.get("url").asString()
            val clientConfig = JsonObject()

            clientConfig.put("url",            url)
            // Redirects are not followed, so a 3xx response is returned as it is and its Location
            // header can become the play url.
            clientConfig.put("followRedirects",false)
            clientConfig.put("useDoh", true)
            if ( pfxInfo.isNotEmpty() ) clientConfig.put("pfxInfo", pfxInfo)
            val headers = hashMapOf<String, String>()
            headers["User-Agent"] = api.getUserAgent()
            if ( cotPc.isNotEmpty() ) headers["Cookie"] = cotPc
            var useCronet = false
            val client = HttpClientFactory.getInstance().createClient(clientConfig)
            // A failed request closes the client before the error goes on to the outer catch.
            val resConn = try { client.request {
                url(url)
                for (key in headers.keys) {
                    try { this.headers.append(key, headers[key]!!) } catch (_: Exception) { }
                }
                method = HttpMethod.Get
            } } catch (e: Exception) { client.close(); throw e }

            // A 3xx status takes the Location header and any other failure status keeps the record
            // url. A successful non-HTML response keeps the url and sets useCronet, which skips
            // the edge rewrite below. An HTML body is decrypted with the nxt key and IV, and a
            // failed decryption keeps the original url.
            if (!resConn.status.isSuccess()) {
                if (resConn.status.value in 300..399) { url = resConn.headers["Location"].toString() }
            }
            else if (!resConn.headers["Content-Type"].toString().contains("text/html")) { useCronet = true }
            else try {
                val bytes = resConn.bodyAsBytes()
                // When ContentDecoder fails, the raw bytes are read as UTF-8 text instead.
                val content = try { ContentDecoder.getInstance().decode(bytes) } catch (_: Exception) { bytes.decodeToString() }
                val nxt = MenuRepository.getInstance().apiClients["nxt"] as XtreamApi
                url = CryptoUtils.getInstance().decrypt(content, nxt.getOutKey(), nxt.getOutIv())
            } catch (_: Exception) { }

            client.close()
            if ( url.isEmpty() ) return out

            // The protocol is recorded from the resolved url before any rewrite, so it may differ
            // from the scheme of the final url.
            val selectedUrl     = Url(url)
            val defaultHost = selectedUrl.host
            out.put("protocol", selectedUrl.protocol.name)
            // sec_level 5 이상이면 CDN 호스트로 바꾸고 해석된 주소로 Cronet(QUIC) 재생을 설정한다.
            if ( !useCronet && sec_level>=5 ) {
                // The first resolved address is used, or the host name itself when resolution
                // fails or returns nothing.
                val ipAddr = try { HttpClientFactory.getInstance().resolveHost(defaultHost)[0] } catch (_: Exception) { defaultHost }
                Napier.d(">>>> ipAddr = ${ipAddr}", tag="@dev")
                url = URLBuilder(url).also {
                    it.protocol = URLProtocol("https", selectedUrl.protocol.defaultPort)
                    it.host = "edge.streamhost.example"
                    it.port = 8889
                }.build().toString().replace("/live/play", "")
                if ( url.isEmpty() ) return out

                val param = JsonObject()
                try {
                    val hostResolver = JsonObject()
                    // A Chromium-style MAP rule points the fixed edge host name at the address
                    // resolved from the original host.
                    hostResolver["host_resolver_rules"] = "MAP edge.streamhost.example "+ipAddr
                    param["HostResolverRules"] = hostResolver
                    param["QUICIdleConnectionTimeoutSeconds"] = 300
                } catch (_: Exception) { }

                out.put("param", param)
                out.put("quicHint", JsonObject().apply { this["host"] = "edge.streamhost.example"; this["port"] = 8889; this["alternatePort"] = 8889 })
                out.put("useCronet", true)
            }
            if ( url.isEmpty() ) return out

            Napier.d("PlayUrl = ${url}",  tag="@Player")
            // The same headers used for the probe, including any cot_pc cookie, travel with the
            // final url.
            out.put("url",     url)
            out.put("headers", headers)
            out.put("useDoh", true)
            out.put("urlInfos", DebugConfig.FeatureFlags.getUrlInfos())
            if ( pfxInfo.isNotEmpty() ) out.put("pfxInfo", pfxInfo)
            return out

        } catch (e: Exception) {
            // The error is logged and the object is returned as built so far, which may hold only
            // protocol.
            Napier.e("", e, "")
        }

        return out
    }

    companion object {
        const val MAX_RETRIES  = 8
    }
}
