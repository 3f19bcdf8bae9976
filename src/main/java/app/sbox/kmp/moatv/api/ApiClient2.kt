/*
 * Talks to a channel service and to peers over an encrypted JSON protocol, using paths and key
 * material read from the native layer at construction. Each request method builds a JSON payload
 * of app and device fields, encrypts it with the stored key and iv, and posts it to channelPath
 * with "{host}" replaced by the given cmsHost. It then decrypts the reply, returns the raw reply
 * if decryption throws, and returns "" on any other failure. getPeerUrl turns a stream url into a
 * cache key, checks the shared peerCache for a provider index, and asks getPeerChannel for a peer,
 * storing the returned wait time in the shared waitMillis. connectToPeer then opens a native NPT
 * connection, waits waitMillis, and returns the local port and a stream url built from peerPath.
 */
package app.sbox.kmp.moatv.api

import app.sbox.kmp.moatv.channels.MenuRepository
import app.sbox.kmp.moatv.vod.VodRepository
import com.sbox.common.json.JsonArray
import com.sbox.common.json.JsonObject
import com.sbox.common.network.HttpClient2
import com.sbox.common.utils.CryptoUtils
import com.sbox.common.utils.NativeUtils
import com.sbox.common.utils.SystemBarsController
import com.sbox.goblin.GoblinNptCaller
import io.github.aakira.napier.Napier
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull
import okio.ByteString.Companion.encodeUtf8

class ApiClient2 : ApiBase() {
    /**
     * All six strings stay empty if the native call in init fails, so every request url built from
     * channelPath is then empty.
     */
    private var peerPath = ""
    private var channelPath = ""
    private var encryptKey = ""
    private var encryptIv = ""
    private var decryptKey = ""
    private var decryptIv = ""

    // Reads goblin config (paths, key and iv) from the native layer on construction.
    // On failure the fields keep their empty defaults.
    init {
        try {
            val request = JsonObject().apply {
                put("api", "goblin")
                put("func", "getApiInfo")
            }
            val jsonString = NativeUtils.nativeCall(request.toJsonString())
            val response = JsonObject(jsonString)

            peerPath = response["peerPath"].asString("")
            channelPath = response["channelPath"].asString("")
            encryptKey = response["key"].asString("")
            encryptIv = response["iv"].asString("")

            // Same key/iv for both encrypt and decrypt
            decryptKey = encryptKey
            decryptIv = encryptIv
        } catch (_: Exception) {
        }
    }

    /**
     * Requests the channel list with action "chlist". homeInfo supplies cmsHost for the url and an
     * optional p2pUb, sent as url_base. app_indicator comes from the MenuRepository home info
     * rather than from homeInfo, and it is sent only when not blank, like logdata.
     */
    suspend fun getChannelList(
        homeInfo: JsonObject,
        protocolName: String = "secure5",
        logData: String = ""
    ): String {
        try {
            val data = JsonObject().apply {
                put("action", "chlist")
                put("api_version", 2)
                put("app_name", SystemBarsController.getInstance().getAppName())
                put("app_version", SystemBarsController.getInstance().getAppVersion())
                put("dsn", SystemBarsController.getInstance().getDsn())
                put("peer_protocol", protocolName)
            }

            homeInfo["p2pUb"].asString("").takeIf { it.isNotBlank() }?.let {
                data.put("url_base", it)
            }
            val appIndicator = MenuRepository.getInstance().getHomeInfo()["appIndicator"].asString("")
            if (appIndicator.isNotBlank()) data.put("app_indicator", appIndicator)
            if (logData.isNotBlank()) data.put("logdata", logData)

            val req = JsonObject().apply {
                put("url", channelPath.replace("{host}", homeInfo["cmsHost"].asString()))
                put("headers", hashMapOf("User-Agent" to getUserAgent()))
                put("body", CryptoUtils.getInstance().encrypt(data.toJsonString(), encryptKey, encryptIv))
            }

            val response = HttpClient2.request(req)
            // A reply that cannot be decrypted is returned unchanged, so callers may get either
            // the decrypted text or the server's raw body.
            return try {
                CryptoUtils.getInstance().decrypt(response, decryptKey, decryptIv)
            } catch (_: Exception) {
                response
            }
        } catch (_: Exception) {
        }
        return ""
    }

    /**
     * Asks the service for a peer for one channel with action "peerch", identified by channelHash
     * and providerId. getPeerUrl calls it with the main config as homeInfo, the md5 cache key as
     * the hash and the cached index as the provider id. It follows the same return rules as
     * getChannelList, and it also logs the result.
     */
    suspend fun getPeerChannel(
        homeInfo: JsonObject,
        channelHash: String,
        providerId: Int,
        specifiedDsn: String = "",
        prevPeerUrl: String = "",
        failType: Int = 0,
        protocolName: String = "secure5"
    ): String {
        try {
            val data = JsonObject().apply {
                put("action", "peerch")
                put("api_version", 2)
                put("hash", channelHash)
                put("provider_id", providerId)
                put("app_name", SystemBarsController.getInstance().getAppName())
                put("app_version", SystemBarsController.getInstance().getAppVersion())
                put("dsn", SystemBarsController.getInstance().getDsn())
                put("peer_protocol", protocolName)
            }

            // prev_peer_url and fail_type are sent together, and only when a previous peer url is
            // given. If no previous url is given, failType is dropped.
            if (prevPeerUrl.isNotBlank()) {
                data.put("prev_peer_url", prevPeerUrl)
                data.put("fail_type", failType)
            }
            if (specifiedDsn.isNotBlank()) data.put("specified_dsn", specifiedDsn)

            val req = JsonObject().apply {
                put("url", channelPath.replace("{host}", homeInfo["cmsHost"].asString()))
                put("headers", hashMapOf("User-Agent" to getUserAgent()))
                put("body", CryptoUtils.getInstance().encrypt(data.toJsonString(), encryptKey, encryptIv))
            }

            val response = HttpClient2.request(req)
            return try {
                CryptoUtils.getInstance().decrypt(response, decryptKey, decryptIv)
            } catch (_: Exception) {
                response
            }.also { Napier.d("[@sec5:res:svc] getPeerChannel()=$it", tag = "GoblinApi") }
        } catch (_: Exception) {
        }
        return ""
    }


    /**
     * Sends a batch of log entries with the provider id as a string. It uses the same channelPath
     * endpoint, encryption and fallback to the raw reply or "" as the other requests.
     */
    suspend fun uploadLogs(
        homeInfo: JsonObject,
        logs: JsonArray,
        providerId: String,
        protocolName: String = "secure5"
    ): String {
        try {
            val data = JsonObject().apply {
                put("action", "peerch")
                put("api_version", 2)
                put("logs", logs)
                put("provider_id", providerId)
                put("app_name", SystemBarsController.getInstance().getAppName())
                put("app_version", SystemBarsController.getInstance().getAppVersion())
                put("dsn", SystemBarsController.getInstance().getDsn())
                put("peer_protocol", protocolName)
            }
            val req = JsonObject().apply {
                put("url", channelPath.replace("{host}", homeInfo["cmsHost"].asString()))
                put("headers", hashMapOf("User-Agent" to getUserAgent()))
                put("body", CryptoUtils.getInstance().encrypt(data.toJsonString(), encryptKey, encryptIv))
            }
            val response = HttpClient2.request(req)
            return try {
                CryptoUtils.getInstance()
                    .decrypt(response, decryptKey, decryptIv)
            } catch (_: Exception) {
                response
            }
        } catch (_: Exception) {}
        return ""
    }

    /**
     * The native getServerInfo call, its JSON parse and caller.call are outside any try, so their
     * exceptions reach the caller. Every later failure returns an empty object instead.
     */
    private suspend fun connectToPeer(peerId: String, peerKey: String): JsonObject {
        Napier.d("[@sec5:res:svc] connect to peerId=$peerId", tag = "GoblinApi")
        val info = JsonObject(
            NativeUtils.nativeCall(
                JsonObject().apply {
                    put("api", "goblin")
                    put("func", "getServerInfo")
                }.toJsonString()
            )
        )
        val params = mutableMapOf(
            "nptServerHost" to info["nptServerHost"].asString(""),
            "nptServerPort" to info["nptServerPort"].asInt(0),
            "peerId" to peerId,
            "peerKey" to peerKey
        )
        Napier.d("[@sec5:res:svc] create caller...", tag = "GoblinApi")
        // Filled in by the listener once the npt connection is established
        val connection = Ref.ObjectRef<NptConnectionInfo>()

        val caller = GoblinNptCaller(NptCallerListener(connection))
        Napier.d("[@sec5:res:svc] call...", tag = "GoblinApi")
        caller.call(params)

        Napier.d("[@sec5:res:svc] waiting for npt connection...", tag = "GoblinApi")
        // Polls every 100 ms, for up to 10 s, until NptCallerListener stores the connection info
        // in the shared Ref.
        withTimeoutOrNull(10_000) { while (connection.element == null) delay(100) }
        // The caller is cancelled whether or not the connection arrived. After a timeout the Ref's
        // element is still null, so the method returns an empty object.
        caller.cancel()
        if (connection.element == null) return JsonObject()

        // Pauses for waitMillis, which is the wait_after_hp value from the last successful
        // getPeerUrl and 300 by default, before the address is used. Zero or less skips the pause,
        // and an exception during the pause returns an empty object.
        try { if (waitMillis > 0) delay(waitMillis.toLong()) } catch (_: Exception) { return JsonObject() }

        try {
            Napier.d("[@sec5:res:svc] npt succeed", tag = "GoblinApi")

            val localPort = connection.element!!.localAddress.split("|").last().toInt()
            val remoteHost = connection.element!!.remoteAddress.split("|").first()
            val remotePort = connection.element!!.remoteAddress.split("|").last().toInt()

            // "port" is the local end of the connection, and "url" points at the remote end
            // through peerPath.
            return JsonObject().apply {
                put("port", localPort)
                put("url", buildHlsUrl(remoteHost, remotePort))
            }
        } catch (_: Exception) {}
        return JsonObject()
    }
    suspend fun connect(peerId: String, peerKey: String) = connectToPeer(peerId, peerKey)

    // The peer's stream url: "{host}" in peerPath is replaced by the remote "host:port".
    private fun buildHlsUrl(host: String, port: Int): String = peerPath.replace("{host}", "$host:$port")

    companion object {
        // Shared by all instances and overwritten by each successful getPeerUrl.
        private var waitMillis: Int = 300
        private var disabled: Boolean = false

        // Holds the service config under "main". getPeerUrl returns nothing while that object is
        // empty, and it passes the object to getPeerChannel as homeInfo, so its cmsHost picks the
        // host.
        val mainConfig: JsonObject = JsonObject()
        val emptyObject: JsonObject = JsonObject()
        // Maps the md5 cache key of a stream url to a provider index. getPeerUrl asks for a peer
        // only for urls present here, and an index of 0 gives no peer.
        val peerCache: MapViewModel = MapViewModel()

        // The peer play under way: channel id ("chId"), peer host ("dsn") and start time
        // ("startMs"), written when a peer stream is resolved and read by the play reports.
        val peerPlay = JsonObject()

        /** Buffers the play reports and uploads them every 15 minutes, from its first use on. */
        val reporter: ReportViewModel by lazy { ReportViewModel().also { it.startSync(15) } }
    }

    /**
     * Returns {url, peerKey} for the stream in homeInfo. It returns an empty object when the
     * config is empty, the url is not cached, the cached index is 0, or the service result is
     * non-zero. It also returns an empty object when any step throws, including when addonId does
     * not name a VodRepository. peerId is forwarded with failType as the previous peer url.
     */
    suspend fun getPeerUrl(homeInfo: JsonObject, peerId: String = "", failType: Int = 0): JsonObject {
        try {
            val config = mainConfig["main"].asObject()
            if (config.isEmpty() || disabled) return JsonObject()

            val vod = MenuRepository.getInstance().getAddons()[homeInfo["addonId"].asString()] as VodRepository
            val vodSettings = vod.getSettings()
            // Strip username/password from url to derive a cache key
            val idx = "/" + vodSettings["username"].asString() + "/" + vodSettings["password"].asString()
            val url = homeInfo["url"].asString().replace(idx, "")
            // The cache key is the lowercase hex md5 of the stripped url, 32 characters long.
            val cacheId = url.encodeUtf8().md5().hex()

            if (peerCache.cache.hasEntry(cacheId)) {
                // If fetchIndex returns null despite hasEntry, the !! throws and the outer catch
                // returns an empty object.
                val cacheIdx = peerCache.cache.fetchIndex(cacheId)!!
                if (cacheIdx == 0) return JsonObject()

                val result = JsonObject(
                    getPeerChannel(
                        config, cacheId, cacheIdx, prevPeerUrl = peerId, failType = failType
                    )
                )
                if (result["result"].asInt() != 0) return JsonObject()

                val peerUrl = result["peer_url"].asString()
                // This value is stored in the shared waitMillis, so every later connectToPeer in
                // any instance waits this long. A missing field resets it to 300.
                waitMillis = result["wait_after_hp"].asInt(300)
                Napier.i("getPeerUrl($peerId) - $peerUrl", tag = "@goblin")
                return JsonObject().apply {
                    put("url", peerUrl)
                    put("peerKey", result["peer_key"].asString(""))
                }
            }
        } catch (_: Exception) {
        }
        return JsonObject()
    }
}
