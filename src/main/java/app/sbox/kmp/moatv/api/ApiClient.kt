/*
 * Builds JSON payloads of device and account details for activation, redemption, code activation,
 * watchdog queries, boot checks and play-event reports. Each payload is encrypted with the input
 * key pair, POSTed to each candidate host in turn, and the reply is decrypted with the output key
 * pair. The four keys are read once from a native "cInfo" call when the object is built. Endpoint
 * templates and host lists come on each call from native "act" or "bc" calls, or from the "wd"
 * entry that initialize copies into paramMap. Callers share the single instance from getInstance
 * and must call initialize before the wd-based methods, or those methods find no hosts.
 */
package app.sbox.kmp.moatv.api

import app.sbox.kmp.moatv.channels.MenuRepository
import com.sbox.chat.core.di.KoinProvider
import com.sbox.chat.session.AuthSession
import com.sbox.common.network.HttpClient2
import com.sbox.common.json.JsonObject
import com.sbox.common.json.toJsonObject
import com.sbox.common.utils.CryptoUtils
import com.sbox.common.utils.NativeUtils
import com.sbox.common.utils.SystemBarsController
import io.github.aakira.napier.Napier
import kotlinx.coroutines.runBlocking
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.app_name
import org.jetbrains.compose.resources.getString

/**
 * API 调用客户端
 * 请求体用 iKey/iIv 加密，响应用 oKey/oIv 解密；依次尝试各主机，并缓存首个成功的主机
 */
class ApiClient : ApiBase() {

    /**
     * Stays empty when the native key call in init throws; like the other three keys it is never
     * reassigned after construction.
     */
    private var inKey = ""
    private var inIv = ""
    private var outKey = ""
    private var outIv = ""
    /**
     * Remembers one host per group under "actHost", "bcHost" or "wdHost". activate, redeem and
     * activateCode all share "actHost", so a host that worked for one of them is reused by the
     * others.
     */
    private val hostCache = HashMap<String, String>()

    /**
     * Holds named request configs; in the shown code only "wd" is written, by initialize.
     */
    private val paramMap = HashMap<String, Any>()

    /**
     * Returns the live map rather than a snapshot, so a caller's writes here change what queryWd
     * and reportPlayEvent read.
     */
    fun getParamMap(): HashMap<String, Any> = paramMap

    /**
     * Runs once, when the lazy shared instance is first created. If nativeCall or parsing throws,
     * the exception is swallowed and all four keys keep their empty defaults.
     */
    init {
        try {
            val request = JsonObject().apply {
                put("api", "bmx")
                put("func", "cInfo")
            }
            val response = JsonObject(NativeUtils.nativeCall(request.toJsonString()))
            inKey = response.get("iKey").asStringOr("")
            inIv = response.get("iIv").asStringOr("")
            // When the reply carries no "oKey" or "oIv", responses are decrypted with the same
            // pair used for requests.
            outKey = response.get("oKey").asStringOr(inKey)
            outIv = response.get("oIv").asStringOr(inIv)
        } catch (_: Exception) {}
    }

    /**
     * Returns "" at once for an empty type, without any native or network call. Otherwise it
     * returns the last non-empty reply seen, which may still contain "errCode", or "" if every
     * host failed or there were none.
     */
    suspend fun activate(type: String): String {
        if (type.isEmpty()) return ""
        val request = JsonObject().apply {
            put("api", "bmx")
            put("func", "act")
        }
        // An empty fallback object means no hosts unless one is cached. Any cached host then fails
        // on the missing "url" inside the loop, and that failure is logged.
        val actObj = try {
            JsonObject(NativeUtils.nativeCall(request.toJsonString()))
        } catch (_: Exception) { JsonObject() }

        val hosts = arrayListOf<String>().apply {
            // The elvis-throw turns a missing cache entry into a caught exception, leaving the
            // list empty. When a host is cached, it is the only host tried.
            try { add(hostCache["actHost"] ?: throw Exception()) } catch (_: Exception) {}
            if (isEmpty()) {
                try {
                    // Non-string entries are skipped one by one. A missing "hosts" array leaves
                    // the list empty, the loop never runs and the method returns "".
                    actObj.getArray("hosts").forEach {
                        try { add(it.asString()) } catch (_: Exception) {}
                    }
                } catch (_: Exception) {}
            }
        }

        var authResult = ""
        val now =  JsonObject().apply {
            // person_sn is the email from the menu repository's pending state, or "" when that
            // state has none.
            put("dsn", SystemBarsController.getInstance().getDsn())
            put("person_sn", MenuRepository.getInstance().getPendingState().get("email").asStringOr(""))
            put("type", type)
            put("app_version", SystemBarsController.getInstance().getAppVersion())
            put("app_name", SystemBarsController.getInstance().getAppName())
            put("mac", SystemBarsController.getInstance().getMac())
            put("brand", SystemBarsController.getInstance().getBrand())
            put("model", SystemBarsController.getInstance().getModel())
            // runBlocking waits for the compose string resource inside this suspend function,
            // holding the caller's thread until it is read.
            put("xml_app_name", runBlocking { getString(Res.string.app_name) })
            put("platform", SystemBarsController.getInstance().getPlatform().lowercase())
            put("os", SystemBarsController.getInstance().getOs().lowercase())
            put("platform_verion", SystemBarsController.getInstance().getPlatformVersion())
            try {
                // When AuthSession cannot be resolved or has no token, the non-null assertion
                // throws and the payload is sent without "access_token".
                val accessToken = KoinProvider.getKoin().get<AuthSession>().getAccessToken()!!
                put("access_token", accessToken)
            } catch (_: Exception) {}
        }
        // Encrypted once before the loop, so every host receives the identical body.
        val encryptedBody = CryptoUtils.getInstance().encrypt(now.toJsonString(), inKey, inIv)

        for (host in hosts) {
            try {
                // Replaces "{host}" in the configured template, then appends the endpoint. For
                // example, template "{host}/v1" with host "h1" gives "h1/v1/ac".
                val baseUrl = actObj.get("url").asString().replace("{host}", host)
                val url = baseUrl + "/ac"
                val options = JsonObject().apply {
                    put("url", url)
                    put("headers", hashMapOf("User-Agent" to getUserAgent()))
                    put("useDoh", true)
                    put("body", encryptedBody)
                }
                // A reply that is not a String fails this cast. The outer catch logs it and the
                // loop moves to the next host.
                val resp = HttpClient2.post(options) as String
                // If decryption throws, the raw reply is used instead, so an unencrypted reply
                // still reaches the errCode check.
                val decrypted = try {
                    CryptoUtils.getInstance().decrypt(resp, outKey, outIv)
                } catch (_: Exception) { resp }

                // A non-empty reply is always kept, but the host is cached and the loop stops only
                // when the reply lacks "errCode". Example: host A returns an errCode reply and
                // host B throws, so A's reply is returned. If B then succeeds instead, B's reply
                // replaces A's and B is cached.
                if (decrypted.isNotEmpty()) {
                    authResult = decrypted
                    if (!authResult.contains("\"errCode\"")) {
                        hostCache["actHost"] = host
                        break
                    }
                }
            } catch (e: Exception) {
                Napier.e(e.stackTraceToString())
            }
        }

        return authResult
    }

    /**
     * POST second_key + dsn/person_sn + app and platform info to /rd
     */
    suspend fun redeem(secondKey: String): String {
        // Same flow as activate, but with fewer payload fields and the "/rd" endpoint. It returns
        // "" for an empty key.
        if (secondKey.isEmpty()) return ""
        val request = JsonObject().apply {
            put("api", "bmx")
            put("func", "act")
        }
        val actObj = try {
            JsonObject(NativeUtils.nativeCall(request.toJsonString()))
        } catch (_: Exception) { JsonObject() }

        val hosts = arrayListOf<String>().apply {
            try { add(hostCache["actHost"] ?: throw Exception()) } catch (_: Exception) {}
            if (isEmpty()) {
                try {
                    actObj.getArray("hosts").forEach {
                        try { add(it.asString()) } catch (_: Exception) {}
                    }
                } catch (_: Exception) {}
            }
        }

        var authResult = ""
        val now =  JsonObject().apply {
            put("dsn", SystemBarsController.getInstance().getDsn())
            put("person_sn", MenuRepository.getInstance().getPendingState().get("email").asStringOr(""))
            put("second_key", secondKey)
            put("app_version", SystemBarsController.getInstance().getAppVersion())
            put("app_name", SystemBarsController.getInstance().getAppName())
            put("platform", SystemBarsController.getInstance().getPlatform().lowercase())
            put("os", SystemBarsController.getInstance().getOs().lowercase())
            put("platform_verion", SystemBarsController.getInstance().getPlatformVersion())
        }
        val encryptedBody = CryptoUtils.getInstance().encrypt(now.toJsonString(), inKey, inIv)

        for (host in hosts) {
            try {
                val baseUrl = actObj.get("url").asString().replace("{host}", host)
                val url = baseUrl + "/rd"
                val options = JsonObject().apply {
                    put("url", url)
                    put("headers", hashMapOf("User-Agent" to getUserAgent()))
                    put("useDoh", true)
                    put("body", encryptedBody)
                }
                val resp = HttpClient2.post(options) as String
                val decrypted = try {
                    CryptoUtils.getInstance().decrypt(resp, outKey, outIv)
                } catch (_: Exception) { resp }

                if (decrypted.isNotEmpty()) {
                    authResult = decrypted
                    if (!authResult.contains("\"errCode\"")) {
                        hostCache["actHost"] = host
                        break
                    }
                }
            } catch (e: Exception) {
                Napier.e(e.stackTraceToString())
            }
        }

        return authResult
    }

    /**
     * Posts to the same "/ac" endpoint as activate, sending "active_code" in place of type, device
     * and token fields. An empty code returns "" with no calls made.
     */
    suspend fun activateCode(activeCode: String): String {
        if (activeCode.isEmpty()) return ""
        val request = JsonObject().apply {
            put("api", "bmx")
            put("func", "act")
        }
        val actObj = try {
            JsonObject(NativeUtils.nativeCall(request.toJsonString()))
        } catch (_: Exception) { JsonObject() }

        val hosts = arrayListOf<String>().apply {
            try { add(hostCache["actHost"] ?: throw Exception()) } catch (_: Exception) {}
            if (isEmpty()) {
                try {
                    actObj.getArray("hosts").forEach {
                        try { add(it.asString()) } catch (_: Exception) {}
                    }
                } catch (_: Exception) {}
            }
        }

        var authResult = ""
        val now =  JsonObject().apply {
            put("dsn", SystemBarsController.getInstance().getDsn())
            put("person_sn", MenuRepository.getInstance().getPendingState().get("email").asStringOr(""))
            put("active_code", activeCode)
            put("app_version", SystemBarsController.getInstance().getAppVersion())
            put("app_name", SystemBarsController.getInstance().getAppName())
            put("platform", SystemBarsController.getInstance().getPlatform().lowercase())
            put("os", SystemBarsController.getInstance().getOs().lowercase())
            put("platform_verion", SystemBarsController.getInstance().getPlatformVersion())
        }
        val encryptedBody = CryptoUtils.getInstance().encrypt(now.toJsonString(), inKey, inIv)

        for (host in hosts) {
            try {
                // getString throws when "url" is missing, which is caught below and logged once
                // per host.
                val baseUrl = actObj.getString("url").replace("{host}", host)
                val url = baseUrl + "/ac"
                val options = JsonObject().apply {
                    put("url", url)
                    put("headers", hashMapOf("User-Agent" to getUserAgent()))
                    put("useDoh", true)
                    put("body", encryptedBody)
                }
                val resp = HttpClient2.post(options) as String
                val decrypted = try {
                    CryptoUtils.getInstance().decrypt(resp, outKey, outIv)
                } catch (_: Exception) { resp }

                if (decrypted.isNotEmpty()) {
                    authResult = decrypted
                    if (!authResult.contains("\"errCode\"")) {
                        hostCache["actHost"] = host
                        break
                    }
                }
            } catch (e: Exception) {
                Napier.e(e.stackTraceToString())
            }
        }

        return authResult
    }

    /**
     * POST second_key + device info to /rs1 of the "wd" config
     */
    suspend fun queryWd(secondKey: String): String {
        // Unlike the other methods, this one has no empty-key guard. If initialize never stored
        // "wd", the default empty object yields no hosts and the result is "".
        val config = paramMap["wd"].toJsonObject(JsonObject())

        val hosts = arrayListOf<String>().apply {
            // Reads and writes "wdHost", the same cache entry reportPlayEvent uses.
            try { add(hostCache["wdHost"] ?: throw Exception()) } catch (_: Exception) {}
            if (isEmpty()) {
                try {
                    config.getArray("hosts").forEach {
                        try { add(it.asString()) } catch (_: Exception) {}
                    }
                } catch (_: Exception) {}
            }
        }

        var wdResult = ""
        val now =  JsonObject().apply {
            put("dsn", SystemBarsController.getInstance().getDsn())
            put("person_sn", MenuRepository.getInstance().getPendingState().get("email").asStringOr(""))
            put("second_key", secondKey)
            put("app_version", SystemBarsController.getInstance().getAppVersion())
            put("app_name", SystemBarsController.getInstance().getAppName())
            put("platform", SystemBarsController.getInstance().getPlatform().lowercase())
            put("os", SystemBarsController.getInstance().getOs().lowercase())
            put("platform_verion", SystemBarsController.getInstance().getPlatformVersion())
        }
        val encryptedBody = CryptoUtils.getInstance().encrypt(now.toJsonString(), inKey, inIv)

        for (host in hosts) {
            try {
                val baseUrl = config.getString("url").replace("{host}", host)
                val url = baseUrl + "/rs1"
                val options = JsonObject().apply {
                    put("url", url)
                    put("headers", hashMapOf("User-Agent" to getUserAgent()))
                    put("useDoh", true)
                    put("body", encryptedBody)
                }
                val resp = HttpClient2.post(options) as String
                val decrypted = try {
                    CryptoUtils.getInstance().decrypt(resp, outKey, outIv)
                } catch (_: Exception) { resp }

                if (decrypted.isNotEmpty()) {
                    wdResult = decrypted
                    if (!wdResult.contains("\"errCode\"")) {
                        hostCache["wdHost"] = host
                        break
                    }
                }
            } catch (e: Exception) {
                Napier.e(e.stackTraceToString())
            }
        }

        return wdResult
    }

    /**
     * POST secondKey + mac/brand/model/api_version/app_version/app_name/platform/os/platform_verion
     */
    suspend fun queryBoot(secondKey: String): String {
        // Uses the native "bc" config and its own "bcHost" cache entry, posting to "/result" under
        // that config's url.
        if (secondKey.isEmpty()) return ""
        val request = JsonObject().apply {
            put("api", "bmx")
            put("func", "bc")
        }
        val bcObj = try {
            JsonObject(NativeUtils.nativeCall(request.toJsonString()))
        } catch (_: Exception) { JsonObject() }

        val hosts = arrayListOf<String>().apply {
            try { add(hostCache["bcHost"] ?: throw Exception()) } catch (_: Exception) {}
            if (isEmpty()) {
                try {
                    bcObj.getArray("hosts").forEach {
                        try { add(it.asString()) } catch (_: Exception) {}
                    }
                } catch (_: Exception) {}
            }
        }

        var bcResult = ""
        val now =  JsonObject().apply {
            put("dsn", SystemBarsController.getInstance().getDsn())
            put("person_sn", MenuRepository.getInstance().getPendingState().get("email").asStringOr(""))
            put("second_key", secondKey)
            // The fixed values sent here are boot set to true, an empty "watching" string and
            // api_version 2. reportPlayEvent sends "watching" as an object instead.
            put("boot", true)
            put("mac", SystemBarsController.getInstance().getMac())
            put("brand", SystemBarsController.getInstance().getBrand())
            put("model", SystemBarsController.getInstance().getModel())
            put("watching", "")
            put("api_version", 2)
            put("app_version", SystemBarsController.getInstance().getAppVersion())
            put("app_name", SystemBarsController.getInstance().getAppName())
            put("platform", SystemBarsController.getInstance().getPlatform().lowercase())
            put("os", SystemBarsController.getInstance().getOs().lowercase())
            put("platform_verion", SystemBarsController.getInstance().getPlatformVersion())
        }.toJsonString()
        // The payload was already turned into a JSON string above, so it is encrypted directly.
        val encryptedBody = CryptoUtils.getInstance().encrypt(now, inKey, inIv)

        for (host in hosts) {
            try {
                val baseUrl = bcObj.getString("url").replace("{host}", host)
                val url = baseUrl + "/result"
                val options = JsonObject().apply {
                    put("url", url)
                    put("headers", hashMapOf("User-Agent" to getUserAgent()))
                    put("useDoh", true)
                    put("body", encryptedBody)
                }
                val resp = HttpClient2.post(options) as String
                val decrypted = try {
                    CryptoUtils.getInstance().decrypt(resp, outKey, outIv)
                } catch (_: Exception) { resp }

                if (decrypted.isNotEmpty()) {
                    bcResult = decrypted
                    if (!bcResult.contains("\"errCode\"")) {
                        hostCache["bcHost"] = host
                        bcResult = decrypted
                        break
                    }
                }
            } catch (e: Exception) {
                Napier.e(e.stackTraceToString())
            }
        }

        return bcResult
    }

    /**
     * Reads "watching" and "playEvt" from the store and POSTs them with device info to /result of
     * the "wd" config; "playEvt" is cleared once a host takes the report
     */
    suspend fun reportPlayEvent(secondKey: String, sender: JsonObject): String {
        // An empty key returns "" without touching sender. Its target and host list come from the
        // "wd" config, as in queryWd.
        if (secondKey.isEmpty()) return ""
        val config = paramMap["wd"].toJsonObject(JsonObject())

        val hosts = arrayListOf<String>().apply {
            try { add(hostCache["wdHost"] ?: throw Exception()) } catch (_: Exception) {}
            if (isEmpty()) {
                try {
                    config.getArray("hosts").forEach {
                        try { add(it.asString()) } catch (_: Exception) {}
                    }
                } catch (_: Exception) {}
            }
        }

        var cResult = ""
        val now =  JsonObject().apply {
            put("dsn", SystemBarsController.getInstance().getDsn())
            put("person_sn", MenuRepository.getInstance().getPendingState().get("email").asStringOr(""))
            put("second_key", secondKey)
            put("mac", SystemBarsController.getInstance().getMac())
            put("brand", SystemBarsController.getInstance().getBrand())
            put("model", SystemBarsController.getInstance().getModel())
            put("platform", SystemBarsController.getInstance().getPlatform().lowercase())
            put("os", SystemBarsController.getInstance().getOs().lowercase())
            put("platform_verion", SystemBarsController.getInstance().getPlatformVersion())
            // A missing or non-object "watching" entry becomes an empty object, so the field is
            // always present in the payload.
            put("watching", try { sender.get("watching")!!.toJsonObject() } catch (e: Exception) { JsonObject() })
            try {
                val playEvt = sender.get("playEvt")
                // The events are re-parsed from their JSON text before being placed in the
                // payload. If "playEvt" is missing, "play_evt" is left out entirely.
                put("play_evt", JsonObject(playEvt!!.toJsonObject().toJsonString()))
            } catch (_: Exception) {
            }
            put("app_version", SystemBarsController.getInstance().getAppVersion())
            put("app_name", SystemBarsController.getInstance().getAppName())
        }.toJsonString()
        val encryptedBody = CryptoUtils.getInstance().encrypt(now, inKey, inIv)

        for (host in hosts) {
            try {
                val baseUrl = config.getString("url").replace("{host}", host)
                val url = baseUrl + "/result"
                val options = JsonObject().apply {
                    put("url", url)
                    put("headers", hashMapOf("User-Agent" to getUserAgent()))
                    put("useDoh", true)
                    put("body", encryptedBody)
                }
                val resp = HttpClient2.post(options) as String
                val decrypted = try {
                    CryptoUtils.getInstance().decrypt(resp, outKey, outIv)
                } catch (_: Exception) { resp }

                if (decrypted.isNotEmpty()) {
                    cResult = decrypted
                    if (!cResult.contains("\"errCode\"")) {
                        hostCache["wdHost"] = host
                        // Only after a reply without "errCode" are the caller's events replaced
                        // with an empty object. If every host fails, they stay in sender and are
                        // sent again on the next report.
                        sender.put("playEvt", JsonObject())
                        cResult = decrypted
                        break
                    }
                }
            } catch (e: Exception) {
                Napier.e(e.stackTraceToString())
            }
        }

        return cResult
    }

    /**
     * Both arguments must be non-empty. Unlike the other methods, this one sends a plain GET with
     * no encryption, no host list and no useDoh flag, and returns the raw body, or "" on any
     * exception.
     */
    suspend fun fetchEpg(channelId: String, baseUrl: String): String {
        if (channelId.isEmpty() || baseUrl.isEmpty()) return ""
        return try {
            val request = JsonObject().apply {
                put("api", "bmx")
                put("func", "epgInfo")
            }
            // An unavailable EPG config still sends the request, with an empty url
            val url = try {
                val epgInfo = JsonObject(NativeUtils.nativeCall(request.toJsonString()))
                // "{baseUrl}" is replaced, then "cot2/<id>" is appended with no separator added.
                // Template "{baseUrl}epg/" with baseUrl "b/" and channel "42" gives
                // "b/epg/cot2/42".
                epgInfo.get("url").asString().replace("{baseUrl}", baseUrl) + "cot2/$channelId"
            } catch (_: Exception) { "" }
            val options = JsonObject().apply {
                put("url", url)
                put("headers", hashMapOf("User-Agent" to getUserAgent()))
            }
            HttpClient2.get(options) as String
        } catch (_: Exception) { "" }
    }

    /** Takes the request configs the current menu carries (the watchdog's "wd": hosts and url). */
    fun initialize() {
        // A null value leaves any earlier "wd" entry in place, while a non-null value replaces it,
        // so calling this again picks up a newer menu's config.
        MenuRepository.getInstance().getPinData().get("wd").value()?.let { paramMap["wd"] = it }
    }

    companion object {
        /**
         * The first getInstance call builds the instance and so runs the native key lookup in
         * init.
         */
        private val shared: ApiClient by lazy { ApiClient() }

        fun getInstance(): ApiClient = shared
    }
}
