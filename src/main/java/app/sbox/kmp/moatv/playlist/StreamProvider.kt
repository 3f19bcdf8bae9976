/*
 * Base view model for stream providers, holding the source url, a url template, a flat channel
 * list and grouped data, with a factory choosing a subclass by name.
 */
package app.sbox.kmp.moatv.playlist

import app.sbox.kmp.moatv.playback.PageViewModel
import com.sbox.common.json.JsonObject

open class StreamProvider : PageViewModel() {
    var url = ""
    var urlTemplate = ""
    val items = ArrayList<JsonObject>()

    var data = JsonObject()

    companion object ProviderFactory {
        // Matching ignores case, and unknown keys throw IllegalArgumentException.
        fun create(key: String): StreamProvider {
            when (key.lowercase()) {
                "pluto" -> return PlutoProvider()
                "samsung" -> return SamsungProvider()
                "plex" -> return PlexProvider()
            }
            throw IllegalArgumentException("지원하지 않는 key입니다: $key")
        }
    }
}
