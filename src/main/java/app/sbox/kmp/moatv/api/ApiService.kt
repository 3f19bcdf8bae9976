/*
 * Builds encrypted requests to a remote service and sends them across a list of candidate hosts.
 * At construction it asks NativeUtils for a JSON key set and a JSON host and url config, and
 * stores both in fields that the request methods share. Each request method collects hosts,
 * encrypts one JSON payload with the in key and iv, and posts it to each host in turn. It decrypts
 * replies with the out key and iv and records the host that answered without an error as currHost
 * for later calls.
 */
package app.sbox.kmp.moatv.api

import com.sbox.common.network.HttpClient2
import com.sbox.common.json.JsonElement
import com.sbox.common.json.JsonObject
import com.sbox.common.utils.CryptoUtils
import com.sbox.common.utils.NativeUtils
import com.sbox.common.utils.SystemBarsController
import io.github.aakira.napier.Napier

class ApiService: ApiBase() {
    /**
     * iKey
     */
    private var inKey = ""

    /**
     * iIv
     */
    private var inIv = ""

    /**
     * oKey
     */
    private var outKey = ""

    /**
     * oIv
     */
    private var outIv = ""

    /**
     * host and url config
     */
    private var config: JsonObject = JsonObject()

    /**
     * Any exception here is swallowed, so the object is always constructed. Fields assigned before
     * the failing step keep their new values, and the rest keep their initial ones.
     */
    init {
        try {
            // get crypto keys
            val getJson = JsonObject().apply {
                put("api", "oass")
                put("func", "cInfo")
            }.toJsonString()

            // This local val shadows the config field, which is why the host config further down
            // is assigned through this.config.
            val config = JsonObject(NativeUtils.nativeCall(getJson))

            inKey = config.opt("iKey").asString("")
            inIv = config.opt("iIv").asString("")
            // When the response has no separate out key or iv, the in key and iv are reused for
            // decrypting replies.
            outKey = config.opt("oKey").asString(inKey)
            outIv = config.opt("oIv").asString(inIv)

            // get host and url config
            val getUrl = JsonObject().apply {
                put("api", "oass")
                put("func", "uInfo")
            }.toJsonString()

            this.config = JsonObject(NativeUtils.nativeCall(getUrl))
        } catch (_: Exception) {}
    }

    /**
     * check at startup
     */
    suspend fun checkAtStartup(): String {
        // Stays empty unless some host returns a body that decrypts to non-empty text.
        var resStr = ""
        val hosts = mutableListOf<String>()

        try {
            // If currHost can be read, that host alone is tried. The full hosts array is used only
            // when this read throws and leaves the list empty.
            hosts.add(config.opt("currHost").stringValue())
        } catch (_: Exception) {}


        if (hosts.isEmpty()) {
            try {
                (config.getArray("hosts") as Iterable<JsonElement>).forEach {
                    try {
                        // An entry that cannot be read as a string is skipped rather than aborting
                        // the whole list.
                        hosts.add(it.stringValue())
                    } catch (_: Exception) {}
                }
            } catch (_: Exception) {}
        }

        val jsonData = JsonObject().apply {
            put("function", "checkAtStartup")
            put("app", SystemBarsController.getInstance().getAppName())
            put("dsn", SystemBarsController.getInstance().getDsn())
            put("mac", SystemBarsController.getInstance().getMac())
            put("brand", SystemBarsController.getInstance().getBrand())
            put("model", SystemBarsController.getInstance().getModel())
            put("platform", SystemBarsController.getInstance().getPlatform().lowercase())
            put("os", SystemBarsController.getInstance().getOs().lowercase())
            put("platform_verion", SystemBarsController.getInstance().getPlatformVersion())
            put("ver", SystemBarsController.getInstance().getAppVersion())
            put("nettype", SystemBarsController.getInstance().getNetType().lowercase())
        }.toJsonString()

        // Encrypted once before the loop, so every host receives the same ciphertext.
        val encodeData = CryptoUtils.getInstance().encrypt(jsonData, inKey, inIv)

        for (i in 0 until hosts.size) {
            try {
                // The url template carries a {host} placeholder that is filled with the current
                // candidate. The endpoint path is appended below.
                val url = config.getString("url").replace("{host}", hosts[i])

                val resData = JsonObject().apply {
                    put("url", (url + "/checkAtStartup.php"))
                    put("headers", hashMapOf("User-Agent" to getUserAgent()))
                    put("useDoh", true)
                    put("body", encodeData)
                }
                var body = HttpClient2.request(resData) as String
                body = try {
                    // A reply that fails to decrypt becomes empty and counts as no reply, so the
                    // loop moves on to the next host.
                    CryptoUtils.getInstance().decrypt(body, outKey, outIv)
                } catch (_: Exception) {
                    ""
                }
                // keep the last non-empty response, stop at the first one without an error code
                if (body.isNotEmpty()) {
                    resStr = body
                    // An error is detected by the quoted errCode key appearing anywhere in the
                    // text. Example with hosts a, b, c: a replies with errCode, so resStr holds
                    // that reply and the loop goes on. b fails to decrypt and is ignored. c
                    // replies without errCode, so resStr becomes c's reply, currHost becomes c and
                    // the loop stops.
                    if (!body.contains("\"errCode\"")) {
                        // Storing the winning host means later calls on this instance go straight
                        // to it.
                        this.config.put("currHost", hosts[i])
                        break
                    }
                }
            } catch (error: Exception) {
                // A network or config error for one host is logged, and the next host is tried.
                Napier.e(error.stackTraceToString())
            }
        }

        return resStr
    }

    /**
     * activate by prepay code
     */
    suspend fun actiByPrepayCode(code1: String, code2: String): String {
        var resStr = ""
        val hosts = mutableListOf<String>()

        try {
            hosts.add(config.opt("currHost").stringValue())
        } catch (_: Exception) {}


        if (hosts.isEmpty()) {
            try {
                (config.getArray("hosts") as Iterable<JsonElement>).forEach {
                    try {
                        hosts.add(it.stringValue())
                    } catch (_: Exception) {}
                }
            } catch (_: Exception) {}
        }

        // Uses the same host selection, encryption and retry flow as checkAtStartup, with a
        // smaller device payload plus the two codes.
        val jsonData = JsonObject().apply {
            put("function", "actiByPrepayCode")
            put("app", SystemBarsController.getInstance().getAppName())
            put("dsn", SystemBarsController.getInstance().getDsn())
            put("ver", SystemBarsController.getInstance().getAppVersion())
            put("platform", SystemBarsController.getInstance().getPlatform().lowercase())
            put("os", SystemBarsController.getInstance().getOs().lowercase())
            put("platform_verion", SystemBarsController.getInstance().getPlatformVersion())
            put("code1", code1)
            put("code2", code2)
        }.toJsonString()

        val encodeData = CryptoUtils.getInstance().encrypt(jsonData, inKey, inIv)

        for (i in 0 until hosts.size) {
            try {
                val url = config.getString("url").replace("{host}", hosts[i])

                val resData = JsonObject().apply {
                    put("url", (url + "/actiByPrepayCode.php"))
                    put("headers", hashMapOf("User-Agent" to getUserAgent()))
                    put("useDoh", true)
                    put("body", encodeData)
                }
                var body = HttpClient2.request(resData) as String
                body = try {
                    CryptoUtils.getInstance().decrypt(body, outKey, outIv)
                } catch (_: Exception) {
                    ""
                }
                // keep the last non-empty response, stop at the first one without an error code
                if (body.isNotEmpty()) {
                    resStr = body
                    if (!body.contains("\"errCode\"")) {
                        // Writes the same currHost that checkAtStartup reads, so both methods
                        // share the chosen host.
                        this.config.put("currHost", hosts[i])
                        break
                    }
                }
            } catch (error: Exception) {
                Napier.e(error.stackTraceToString())
            }
        }

        return resStr
    }
}
