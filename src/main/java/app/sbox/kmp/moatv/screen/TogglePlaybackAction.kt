/*
 * Sends one JSON command to the cast player held by the CastPlayerViewModel, choosing the command
 * from the playing state in DebugConfig.FeatureFlags.
 */
package app.sbox.kmp.moatv.screen

import app.sbox.kmp.moatv.browse.CastPlayerViewModel
import com.sbox.common.data.DebugConfig
import com.sbox.common.json.JsonObject

// Sends a pause request while playing, otherwise a play request; failures are ignored.
internal class TogglePlaybackAction(private val owner: CastPlayerViewModel) {
    fun runInScope() {
        if (DebugConfig.FeatureFlags.isPlaying()) {
            try {
                // The message is a JSON object with a single type field, and the play branch uses
                // the same shape.
                val message = JsonObject().apply {
                    put("type", "pause")
                }
               owner.player.send(message)
            } catch (ignored: Exception) { }
        } else {
            try {
                val message = JsonObject().apply {
                    put("type", "play")
                }
                owner.player.send(message)
            } catch (ignored: Exception) { }
        }
    }
}
