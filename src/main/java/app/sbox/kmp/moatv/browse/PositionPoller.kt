/*
 * Polls the player every 100 ms until the scope is cancelled and writes position, duration and
 * buffered position onto the owning VideoPlayerViewModel.
 */
package app.sbox.kmp.moatv.browse

import com.sbox.common.json.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class PositionPoller(
    private val owner: VideoPlayerViewModel,
) {
    suspend fun run(scope: CoroutineScope) {
        while (scope.isActive) {
            // While muted, it waits 10 ms and skips the query.
            if (owner.muted) {
                delay(10)
                continue
            }
            // The query runs on the main dispatcher and is awaited, so each poll ends before the
            // clamp runs.
            scope.async(Dispatchers.Main) {
                try {
                    val info = owner.repository.request(JsonObject().apply { put("type", "getPosInfo") })
                    // Missing fields read as 0.
                    owner.position = info.get("pos").asLong(0L)
                    owner.duration = info.get("duration").asLong(0L)
                    owner.bufferedTo = info.get("bufferedPos").asLong(0L)
                } catch (e: Exception) {
                    // a failed query keeps the previous values
                }
            }.await()
            // Duration 5000 with position 5200 sets duration to 5200. A zero duration is left as
            // it is.
            if (owner.duration > 0 && owner.position >= owner.duration) {
                owner.duration = owner.position
            }
            delay(100)
        }
    }
}
