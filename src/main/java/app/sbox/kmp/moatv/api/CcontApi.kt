package app.sbox.kmp.moatv.api

import com.sbox.common.json.JsonObject
import com.sbox.common.network.HttpClient2
import com.sbox.common.utils.SystemBarsController

/**
 * Request helper of the ccont addon (api client "ccont"): posts a request to the addon's server.
 */
class CcontApi : ApiBase() {

    /**
     * Posts [payload] as JSON, stamped with the device info, to [url] (the addon's id) and returns
     * the reply text.
     */
    suspend fun sendRequest(payload: JsonObject, url: String): String {
        payload.put("dsn", SystemBarsController.getInstance().getDsn())
        payload.put("app_version", SystemBarsController.getInstance().getAppVersion())
        payload.put("app_name", SystemBarsController.getInstance().getAppName())
        val requestInfo = JsonObject().apply {
            put("url", url)
            put("headers", hashMapOf("User-Agent" to getUserAgent(), "Content-Type" to "application/json"))
            put("useDoh", false)
            put("body", payload.toJsonString())
        }
        return HttpClient2.request(requestInfo)
    }
}
