/*
 * Reads the seasons array from a JSON store, orders it from highest to lowest season number, and
 * appends it to the view model's related items.
 */
package app.sbox.kmp.moatv.browse

import com.sbox.common.json.JsonObject
import kotlinx.coroutines.CoroutineScope

internal class SeasonLoader(
    private val store: JsonObject,
    private val controller: PlaybackViewModel,
) {
    suspend fun runSuspend(scope: CoroutineScope) {
                try {
                    // A missing value, or a value that is not an ArrayList, yields an empty list,
                    // so nothing is added.
                    val seasonsArr = store.get("seasons").value() as? ArrayList<JsonObject> ?: ArrayList()
                    // Highest season number first
                    seasonsArr.sortWith(Comparator { a, b ->
                        try { b.get("num").asInt(0).compareTo(a.get("num").asInt(0)) } catch (_: Exception) { 0 }
                    })
                    controller.relatedItems.addAll(seasonsArr)
                } catch (_: Exception) { }
    }
}
