/*
 * Builds a seekToOffset command with this action's offset as its value and sends it through the
 * view model's repository.
 */
package app.sbox.kmp.moatv.browse

import com.sbox.common.json.JsonObject
import kotlinx.coroutines.CoroutineScope

class SeekToOffsetAction(private val offset: Long, private val owner: VideoPlayerViewModel) {
    suspend fun execute(scope: CoroutineScope) {
        val cmd = JsonObject()
        cmd.put("type", "seekToOffset")
        cmd.put("value", offset)
        owner.repository.send(cmd)
    }
}
