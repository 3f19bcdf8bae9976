/*
 * Fetches watch progress from MenuRepository and stores it in ProgressState as the fraction p over
 * d, read from result["map"][id].
 */
package app.sbox.kmp.moatv.card

import app.sbox.kmp.moatv.channels.MenuRepository
import app.sbox.kmp.moatv.model.ProgressState
import com.sbox.common.json.JsonObject

// Loads the watch progress once while it is still unknown (-1); failures leave it at -1.
suspend fun WatchingEffect(target: ProgressState, params: JsonObject) {
    if (target.progress == -1f) {
        try {
            val result = MenuRepository.getInstance().getWatchProgress(params)
            val sub = try {
                result.get("map").get(params.get("id").asString()).asObject()
            } catch (e: Exception) {
                // Without "map", the whole result is read as the item itself. With "map" but no
                // usable entry, an empty object is read instead.
                if (result.has("map")) JsonObject() else result
            }
            val p = sub.get("p").asLong()
            val d = sub.get("d").asLong()
            // The division is done on doubles, so p=300 and d=1200 give 0.25, and d=0 gives NaN or
            // Infinity rather than an exception.
            target.progress = (p.toDouble() / d).toFloat()
        } catch (e: Exception) {
            target.progress = -1f
        }
    }
}
