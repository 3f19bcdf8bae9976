package app.sbox.kmp.moatv.api

import com.sbox.common.json.JsonObject
import com.sbox.common.network.HttpClient2

/**
 * Request helper of the sports-events addon (api client "cocoappv"): reads the events config.
 */
class HotEventsFetcher : ApiBase() {

    /** Returns the events config text (services, teams, events) read from [url], the addon's id. */
    suspend fun fetchHotEvents(url: String): String {
        val requestInfo = JsonObject().apply {
            put("url", url)
            put("headers", hashMapOf("User-Agent" to getUserAgent()))
            put("useDoh", false)
        }
        return HttpClient2.get(requestInfo)
    }
}
