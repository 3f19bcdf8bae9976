/*
 * Clears the loading flag and sends a playReady command carrying the resolved content, adding a
 * lastPos when stored watch progress allows a resume. Any error while reading progress only drops
 * lastPos; the command is still sent.
 */
package app.sbox.kmp.moatv.browse

import app.sbox.kmp.moatv.channels.MenuRepository
import com.sbox.common.json.JsonObject
import kotlinx.coroutines.CoroutineScope

class SendResumePositionAction(
    private val owner: VideoPlayerViewModel,
    private val resumeRequest: JsonObject,
    private val request: JsonObject
) {
    suspend fun execute(scope: CoroutineScope) {
        owner.loading = false
        val cmd = JsonObject()
        cmd.put("type", "playReady")
        cmd.put("content", resumeRequest)
        try {
            var resumeMap = MenuRepository.getInstance().getWatchProgress(request)
            try {
                resumeMap = resumeMap["map"][request["id"].asString()].asObject()
            } catch (e: Exception) {
                // Progress without a per-id map is used as it is
                if (resumeMap.has("map")) {
                    resumeMap = JsonObject()
                }
            }

            // Example: p 60000 and d 100000 give 55000, a ratio of 0.55, so lastPos becomes 50000.
            val lastPosition = resumeMap["p"].asLong(0L) - 5000
            // Resume only while less than 95% has been watched
            if ((lastPosition.toDouble() / resumeMap["d"].asLong(0L)).toFloat() < 0.95f) {
                val seekTo = lastPosition - 5000
                // Results at or below zero add no lastPos.
                if (seekTo > 0) cmd.put("lastPos", seekTo)
            }
        } catch (_: Exception) {
        }
        owner.repository.send(cmd)
    }
}
