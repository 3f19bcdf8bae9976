/*
 * Builds player_api.php or tapi.php URLs from caller parameters and a connection config, fetches
 * them through HttpClient2 and returns the raw reply. The init block loads key and IV pairs from
 * NativeUtils.nativeCall. The inbound pair encrypts the query when encrypt is set, and the
 * outbound pair is only exposed through getters. requestPlaylistUrl builds its query with
 * buildQuery and appendParam and may retry once.
 */
package app.sbox.kmp.moatv.api

import app.sbox.kmp.moatv.channels.MenuRepository
import com.sbox.common.data.DebugConfig
import com.sbox.common.json.JsonElement
import com.sbox.common.json.JsonObject
import com.sbox.common.network.HttpClient2
import com.sbox.common.utils.CryptoUtils
import com.sbox.common.utils.NativeUtils
import com.sbox.common.utils.UrlEncoder

class XtreamApi : ApiBase() {

    private var inKey = ""
    private var inIv = ""
    private var outKey = ""
    private var outIv = ""

    init {
        try {
            val req = JsonObject().apply {
                put("api", "xtream")
                put("func", "cInfo")
            }
            val res = JsonObject(NativeUtils.nativeCall(req.toJsonString()))
            inKey = res.get("iKey").asString("")
            inIv = res.get("iIv").asString("")
            outKey = res.get("oKey").asString(inKey)
            outIv = res.get("oIv").asString(inIv)
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * Callers need the outbound pair to decrypt replies themselves, because requestPlaylistUrl
     * returns them exactly as received.
     */
    fun getOutKey(): String = outKey

    fun getOutIv(): String = outIv

    private fun buildQuery(params: JsonObject, conf: JsonObject, encrypt: Boolean): String {
        var query = ""
        try {
            params.forEach { key, value ->
                query = appendParam(query, key, value)
            }

            // Credentials always come after the caller's parameters, so params {action: x} with
            // username u and password p give ?action=x&username=u&password=p.
            query += if (query.isEmpty()) "?" else "&"
            query += "username=" + conf.get("username").asString("")
            query += if (query.isEmpty()) "?" else "&"
            query += "password=" + conf.get("password").asString("")

            // In encrypted mode the IP last stored in MenuRepository is added, then the whole
            // string, including its leading ?, is encrypted with the inbound pair and URL-encoded.
            if (encrypt) {
                query += if (query.isEmpty()) "?" else "&"
                query += "ip=" + MenuRepository.getInstance().getIpAddress()
                query = CryptoUtils.getInstance().encrypt(query, inKey, inIv)
                query = UrlEncoder.getInstance().encode(query)
            }
        } catch (e: Exception) {
            // keep what was built so far
        }
        return query
    }

    private fun appendParam(query: String, key: String, value: JsonElement): String {
        var q = query
        q += if (q.isEmpty()) "?" else "&"
        return "$q$key=${value.asString()}"
    }

    suspend fun requestPlaylistUrl(params: JsonObject, conf: JsonObject, encrypt: Boolean): String {
        var output = ""
        try {
            val protocol = conf.get("protocol").asString("http")
            val dns = conf.get("dns").asString()
            // The encrypted path already ends in access_token=, so the encrypted query becomes the
            // token value, while the plain path relies on the query's own leading ?.
            val path = if (encrypt) "tapi.php?access_token=" else "player_api.php"
            val query = buildQuery(params, conf, encrypt)
            val url = "$protocol://$dns/$path$query"

            val headers = hashMapOf(
                "User-Agent" to getUserAgent(),
                "Accept-Encoding" to "gzip, deflate"
            )

            val reqInfo = JsonObject().apply {
                put("url", url)
                put("useDoh", true)
                put("urlInfos", DebugConfig.FeatureFlags.getUrlInfos())
                put("headers", headers)
                try {
                    put("pfxInfo", conf.get("pfxinfo").asObject())
                } catch (e: Exception) {
                    // optional
                }
            }

            var response = if (encrypt) {
                HttpClient2.request(reqInfo)
            } else {
                HttpClient2.request(reqInfo)
            }

            // A reply holding "result": false and a non-blank "ip" leads to one retry. The IP is
            // stored, the query is rebuilt so encrypted mode carries it, and the same request
            // object is resent.
            val regex = Regex("\"result\"\\s*:\\s*false")
            if (regex.containsMatchIn(response)) {
                val ipMatcher = Regex("\"ip\"\\s*:\\s*\"([^\"]+)\"").find(response)
                val ipValue = ipMatcher?.groupValues?.get(1) ?: ""
                if (ipValue.isNotBlank()) {
                    app.sbox.kmp.moatv.channels.MenuRepository.getInstance().setIpAddress(ipValue)
                    val newUrl = "$protocol://$dns/$path${buildQuery(params, conf, encrypt)}"
                    reqInfo.put("url", newUrl)
                    response = if (encrypt) {
                        HttpClient2.request(reqInfo)
                    } else {
                        HttpClient2.request(reqInfo)
                    }
                }
            }
            // Any exception, including one during the retry, skips this assignment, so the
            // function returns an empty string.
            output = response
        } catch (e: Exception) {
            // swallow
        }
        return output
    }
}
