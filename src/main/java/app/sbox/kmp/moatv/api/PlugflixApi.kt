/*
 * Sends encrypted, device-stamped requests to a Plugflix endpoint and decrypts the replies. The
 * init block fetches a key and IV for each direction through NativeUtils.nativeCall, and
 * sendAppRequest encrypts with the inbound pair, sends through HttpClient2 and decrypts with the
 * outbound pair.
 */
package app.sbox.kmp.moatv.api

import com.sbox.common.json.JsonObject
import com.sbox.common.network.HttpClient2
import com.sbox.common.utils.CryptoUtils
import com.sbox.common.utils.NativeUtils
import com.sbox.common.utils.SystemBarsController

class PlugflixApi : ApiBase() {

    private var inKey = ""
    private var inIv = ""
    private var outKey = ""
    private var outIv = ""

    init {
        try {
            val req = JsonObject().apply {
                put("api", "plugflix")
                put("func", "cInfo")
            }
            val res = JsonObject(NativeUtils.nativeCall(req.toJsonString()))
            inKey = res.get("iKey").asString("")
            inIv = res.get("iIv").asString("")
            // The outbound key and IV fall back to the inbound ones when oKey or oIv is absent,
            // and if the native call throws, all four stay empty.
            outKey = res.get("oKey").asString(inKey)
            outIv = res.get("oIv").asString(inIv)
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * Send a request to the Plugflix app API, stamping the payload with device info.
     * Encrypted request key group: inKey/inIv. Response key: outKey/outIv.
     */
    suspend fun sendAppRequest(payload: JsonObject, baseUrl: String): String {
        var response = ""
        // These puts change the caller's payload in place, so the added fields stay on that object
        // after the call returns.
        payload.put("dsn", SystemBarsController.getInstance().getDsn())
        payload.put("app_version", SystemBarsController.getInstance().getAppVersion())
        payload.put("app_name", SystemBarsController.getInstance().getAppName())

        val requestInfo = JsonObject().apply {
            put("url", "$baseUrl/api/app/v1/sanf")
            put("headers", hashMapOf("User-Agent" to getUserAgent()))
            put("useDoh", false)
            put(
                "body",
                CryptoUtils.getInstance().encrypt(payload.toJsonString(), inKey, inIv)
            )
        }

        response = HttpClient2.request(requestInfo)
        return CryptoUtils.getInstance().decrypt(response, outKey, outIv)
    }
}
