/*
 * Builds a seekTo command with this action's position as its value and sends it through the view
 * model's repository.
 */
package app.sbox.kmp.moatv.browse

import com.sbox.common.json.JsonObject
import kotlinx.coroutines.CoroutineScope

class SeekToAction(private val position: Long, private val owner: VideoPlayerViewModel) {
    suspend fun execute(scope: CoroutineScope) {
        val cmd = JsonObject()
        cmd.put("type", "seekTo")
        cmd.put("value", position)
        owner.repository.send(cmd)
    }
}
