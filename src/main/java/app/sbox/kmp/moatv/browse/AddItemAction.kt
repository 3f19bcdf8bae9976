/*
 * Appends one JSON item to the view model's related-items list when run inside a coroutine.
 */
package app.sbox.kmp.moatv.browse

import com.sbox.common.json.JsonObject
import kotlinx.coroutines.CoroutineScope

internal class AddItemAction(
    private val controller: PlaybackViewModel,
    private val item: JsonObject,
) {
    suspend fun runSuspend(scope: CoroutineScope) {
                controller.relatedItems.add(item)
    }
}
