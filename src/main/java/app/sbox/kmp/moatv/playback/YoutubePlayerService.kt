package app.sbox.kmp.moatv.playback

import androidx.compose.ui.text.intl.Locale
import com.sbox.common.network.HttpClient2
import com.sbox.common.json.JsonArray
import com.sbox.common.json.JsonObject
import io.github.aakira.napier.Napier
import kotlin.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kotlinx.datetime.offsetAt

/**
 * YouTube player helpers: access to the API key, visitor data and device information,
 * and resolution of a video's HLS stream URL.
 */
object YoutubePlayerService {
    /**
     * Retrieves the user agent string used by the YouTube player service.
     *
     * @return the user agent string.
     */
    fun getUserAgent(): String = Repositories.getUserAgent()


    /**
     * Retrieves the visitor data string used by the YouTube player service.
     *
     * @return the visitor data string.
     */
    fun getVisitorData(): String = Repositories.getVisitorData()

    /**
     * Sets the visitor data string used by the YouTube player service.
     *
     * @param value the visitor data string.
     */
    fun setVisitorData(value: String) = Repositories.setVisitorData(value)

    /**
     * Retrieves the API key for YouTube player service.
     *
     * @return the API key string.
     */
    fun getApiKey(): String = Repositories.getApiKey()

    /**
     * Sets the API key for YouTube player service.
     *
     * @param value the API key string.
     */
    fun setApiKey(value: String) = Repositories.setApiKey(value)

    /**
     * Retrieves the device information JSON object.
     *
     * @return the device information as a JsonObject.
     */
    fun getDeviceInfo(): JsonObject = Repositories.getDeviceInfo()

    /**
     * Retrieves the cookie array JSON object.
     *
     * @return the cookie array as a JsonArray.
     */
    fun getCookieArray(): JsonArray = Repositories.getCookieArray()

    /**
     * Copies userAgent, version and model from the given object into the device information.
     *
     * @param preferences the object holding the device values.
     */
    fun restoreDeviceInfo(preferences: JsonObject) {
        try {
            // A missing key or failed read throws and stops the remaining copies; fields already
            // written stay, and the exception is dropped.
            getDeviceInfo().put("userAgent", preferences.get("userAgent").asString())
            getDeviceInfo().put("version", preferences.get("version").asString())
            getDeviceInfo().put("model", preferences.get("model").asString())
        }catch (_: Exception){}
    }

    /**
     * Runs on its own IO scope and returns at once. Callers cannot await it, so fetchStreamUrl may
     * run before the key and visitor data are set.
     */
    fun startPrefetch() {
        // Load the YouTube home page to extract the API key and visitor data
        CoroutineScope(Dispatchers.IO).launch {
            try{
                val url = "https://www.youtube.com/"
                val request = JsonObject().apply {
                    put("headers", hashMapOf<String, String>().apply {
                        put("User-Agent", getUserAgent())
                        put("Accept-Encoding", "gzip, deflate")
                    })
                    put("useDoh", false)
                    put("url",  url)
                }
                val response = HttpClient2.get(request)
                // An empty page leaves the earlier key and visitor data unchanged.
                if (response.isEmpty()) return@launch
                // If a pattern finds nothing, !! throws into the catch below. The key is stored
                // first, so a page with a key but no visitor data updates only the key.
                Regex(pattern = """"INNERTUBE_API_KEY"\s*:\s*"(.+?)"""").find(response)!!.groups.last()!!.value.let {
                    setApiKey(it)
                }

                Regex(pattern = """"key"\s*:\s*"visitor_data",\s*"value":\s*"(.+?)"""").find(response)!!.groups.last()!!.value.let {
                    setVisitorData(it)
                }
                Napier.d(message = "ApiKey = ${getApiKey()}, VisitorData = ${getVisitorData()}", tag = "@Youtube")
            } catch (_: Exception) {}
        }
    }

    suspend fun fetchStreamUrl(inputUrl: String): JsonObject {
        val output = JsonObject();
        val videoId = try {
            // With no match, the whole input is used as the id, so a bare id passes through
            // unchanged. A failing pattern falls back the same way.
            Regex(pattern = """(?://|\.)(?:youtu\.be\/|youtube\.com\/(?:embed\/|v\/|watch\?v=|watch\?.+&v=))([\w\-]+)(\S+)?${'$'}""").find(inputUrl)?.groups?.get(1)?.value ?: inputUrl
        } catch (_: Exception) { inputUrl }
        Napier.d(message = "input = $inputUrl", tag = "@youtube")
        val headers = hashMapOf<String, String>()
        var fUserAgent = ""
        val response = try {
            val  userAgent = getDeviceInfo().get("userAgent").asString("")
            fUserAgent = userAgent

            val url = "https://www.youtube.com/youtubei/v1/player?key=${getApiKey()}&prettyPrint=false"
            val request = JsonObject().apply {
                put("url", url)
                put("headers", headers.apply {
                    put("User-Agent", userAgent)
                    put("Accept-Encoding", "gzip, deflate")
                    put("Content-Type", "application/json")
                })
                put("useDoh", false)

                put("body", JsonObject().apply {
                    put("context", JsonObject().apply {
                        put("client",JsonObject().apply {
                            put("clientName", "IOS")
                            put("clientVersion", getDeviceInfo().get("version").asString())
                            put("clientScreen", "WATCH")
                            put("userAgent", userAgent)
                            put("deviceModel", getDeviceInfo().get("model").asString())
                            // Language and region, for example "en-US".
                            put("acceptLanguage", Locale.current.run { "$language-$region" })
                            put("acceptRegion", "${Locale.current.region}")
                            // Offset in whole minutes, for example UTC+5:30 gives 19800 / 60 =
                            // "330".
                            put("utcOffsetMinutes", TimeZone.currentSystemDefault().run {  (offsetAt(Clock.System.now()).totalSeconds / 60).toString() })
                            put("visitorData", getVisitorData())
                        })
                        put("user", JsonObject().apply {
                            put("enableSafetyMode", false)
                            put("lockedSafetyMode", false)
                        })
                    })
                    put("playbackContext", JsonObject().apply  {
                        put("contentPlaybackContext", JsonObject().apply {
                            put("autonavState", "STATE_ON")
                            put("html5Preference", "HTML5_PREF_WANTS")
                            put("lactMilliseconds", "-1")
                            put("signatureTimestamp", 19075)
                        })
                    })
                    put("videoId", videoId)
                }.toJsonString())
            }
            // Any failure while building or sending the request returns an empty object. The
            // function never returns null.
            HttpClient2.post(request)
        } catch (_: Exception) {
            return output
        }
        try {
            if (response.isNullOrEmpty())
                return output

            // A missing streamingData or hlsManifestUrl throws, and output stays empty.
            val url = JsonObject(response).get("streamingData").get("hlsManifestUrl").asString()
            Napier.d(message = "PlayUrl = $url", tag = "@Player")
            output.put("url", url)
            // The map sent with the request is cleared and reused, so the result carries only the
            // User-Agent that was used for the request.
            headers.clear()
            headers["User-Agent"] = fUserAgent
            output.put("headers", headers)
        }catch (_: Exception){}
        return output
    }
}
