/*
 * Fetches stream data for a key on the IO dispatcher and waits for it. If the scope is still
 * active and a non-empty URL came back, it sends a playReady message carrying that data over the
 * view model's network.
 */
package app.sbox.kmp.moatv.browse

import com.sbox.common.json.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive

internal class PlayReadyRequester(
    private val controller: PlaybackViewModel,
    private val key: String,
) {
    suspend fun runSuspend(scope: CoroutineScope) {
                val content = scope.async(Dispatchers.IO) { ContentUrlFetcher(key).runSuspend(this) }.await()
                // Sends nothing if the scope was cancelled while fetching or the url reads as
                // empty.
                if (scope.isActive && content.get("url").asString("").isNotEmpty()) {
                    val change = JsonObject()
                    change.put("type", "playReady")
                    change.put("content", content)
                    controller.network.send(change)
                }
    }
}
