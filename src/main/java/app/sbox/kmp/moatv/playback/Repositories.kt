package app.sbox.kmp.moatv.playback

import com.sbox.common.json.JsonArray
import com.sbox.common.json.JsonObject

/**
 * State of the YouTube player service: the API key and visitor data read from the YouTube home
 * page, and the client identity sent with player requests.
 */
object Repositories {
    private var apiKey = ""
    private var visitorData = ""
    private val cookieArray = JsonArray()

    // The player requests identify as the iOS client; restoreDeviceInfo replaces these values.
    private val deviceInfo = JsonObject().apply {
        put("userAgent", "com.google.ios.youtube/19.29.1 (iPhone16,2; U; CPU iOS 17_5_1 like Mac OS X;)")
        put("version", "19.29.1")
        put("model", "iPhone16,2")
    }

    /** User agent of the home page request. */
    fun getUserAgent(): String =
        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/126.0.0.0 Safari/537.36"

    fun getVisitorData(): String = visitorData

    fun setVisitorData(value: String) {
        visitorData = value
    }

    fun getApiKey(): String = apiKey

    fun setApiKey(value: String) {
        apiKey = value
    }

    fun getDeviceInfo(): JsonObject = deviceInfo

    fun getCookieArray(): JsonArray = cookieArray
}
