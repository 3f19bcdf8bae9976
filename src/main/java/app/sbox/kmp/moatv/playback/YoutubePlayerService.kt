package app.sbox.kmp.moatv.playback

import androidx.compose.ui.text.intl.Locale
import com.sbox.common.http.HttpClient
import com.sbox.common.json.JsonArray
import com.sbox.common.json.JsonObject
import io.github.a.a.f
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
            getDeviceInfo().b("userAgent", preferences.d("userAgent").a())
            getDeviceInfo().b("version", preferences.d("version").a())
            getDeviceInfo().b("model", preferences.d("model").a())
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
                    b("headers", hashMapOf<String, String>().apply {
                        put("User-Agent", Repositories.youtubePlayerService.getUserAgent())
                        put("Accept-Encoding", "gzip, deflate")
                    })
                    b("useDoh", false)
                    b("url",  url)
                }
                val response = HttpClient.a(request) as String
                // An empty page leaves the earlier key and visitor data unchanged.
                if (response.isEmpty()) return@launch
                // If a pattern finds nothing, !! throws into the catch below. The key is stored
                // first, so a page with a key but no visitor data updates only the key.
                Regex(pattern = """"INNERTUBE_API_KEY"\s*:\s*"(.+?)"""").find(response)!!.groups.last()!!.value.let {
                    Repositories.youtubePlayerService.setApiKey(it)
                }

                Regex(pattern = """"key"\s*:\s*"visitor_data",\s*"value":\s*"(.+?)"""").find(response)!!.groups.last()!!.value.let {
                    Repositories.youtubePlayerService.setVisitorData(it)
                }
                f.b(message = "ApiKey = ${Repositories.youtubePlayerService.getApiKey()}, VisitorData = ${Repositories.youtubePlayerService.getVisitorData()}", tag = "@Youtube")
            } catch (_: Exception) {}
        }
    }

    suspend fun fetchStreamUrl(inputUrl: String): JsonObject? {
        val output = JsonObject();
        val videoId = try {
            // With no match, the whole input is used as the id, so a bare id passes through
            // unchanged. A failing pattern falls back the same way.
            Regex(pattern = """(?://|\.)(?:youtu\.be\/|youtube\.com\/(?:embed\/|v\/|watch\?v=|watch\?.+&v=))([\w\-]+)(\S+)?${'$'}""").find(inputUrl)?.groups?.get(1)?.value ?: inputUrl
        } catch (_: Exception) { inputUrl }
        f.b(message = "input = $inputUrl", tag = "@youtube")
        val headers = hashMapOf<String, String>()
        var fUserAgent = ""
        val response = try {
            val  userAgent = getDeviceInfo().d("userAgent").b("")
            fUserAgent = userAgent

            val url = "https://www.youtube.com/youtubei/v1/player?key=${getApiKey()}&prettyPrint=false"
            val request = JsonObject().apply {
                b("url", url)
                b("headers", headers.apply {
                    put("User-Agent", userAgent)
                    put("Accept-Encoding", "gzip, deflate")
                    put("Content-Type", "application/json")
                })
                b("useDoh", false)

                b("body", JsonObject().apply {
                    b("context", JsonObject().apply {
                        b("client",JsonObject().apply {
                            b("clientName", "IOS")
                            b("clientVersion", getDeviceInfo().d("version").a())
                            b("clientScreen", "WATCH")
                            b("userAgent", userAgent)
                            b("deviceModel", getDeviceInfo().d("model").a())
                            // Language and region, for example "en-US".
                            b("acceptLanguage", Locale.current.run { "$language-$region" })
                            b("acceptRegion", "${Locale.current.region}")
                            // Offset in whole minutes, for example UTC+5:30 gives 19800 / 60 =
                            // "330".
                            b("utcOffsetMinutes", TimeZone.currentSystemDefault().run {  (offsetAt(Clock.System.now()).totalSeconds / 60).toString() })
                            b("visitorData", getVisitorData())
                        })
                        b("user", JsonObject().apply {
                            b("enableSafetyMode", false)
                            b("lockedSafetyMode", false)
                        })
                    })
                    b("playbackContext", JsonObject().apply  {
                        b("contentPlaybackContext", JsonObject().apply {
                            b("autonavState", "STATE_ON")
                            b("html5Preference", "HTML5_PREF_WANTS")
                            b("lactMilliseconds", "-1")
                            b("signatureTimestamp", 19075)
                        })
                    })
                    b("videoId", videoId)
                }.g())
            }
            // Any failure while building or sending the request returns an empty object. The
            // function never returns null.
            HttpClient.b(request) as String?
        } catch (_: Exception) {
            return output
        }
        try {
            if (response.isNullOrEmpty())
                return output

            // A missing streamingData or hlsManifestUrl throws, and output stays empty.
            val url = JsonObject(response).d("streamingData").a("hlsManifestUrl").a()
            f.b(message = "PlayUrl = $url", tag = "@Player")
            output.b("url", url)
            // The map sent with the request is cleared and reused, so the result carries only the
            // User-Agent that was used for the request.
            headers.clear()
            headers["User-Agent"] = fUserAgent
            output.b("headers", headers)
        }catch (_: Exception){}
        return output
    }
}
