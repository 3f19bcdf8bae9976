package app.sbox.kmp.moatv.screen

import app.sbox.kmp.moatv.browse.PlayerViewModel
import com.sbox.common.json.JsonObject
import com.sbox.common.data.DebugConfig.FeatureFlags

/**
 * Sends a "pause" command to the data source when [FeatureFlags.isPlaying]
 * is true, otherwise a "play" command.
 */
private class TogglePlaybackTask(private val owner: PlayerViewModel) {

    suspend fun runToggle() {
        // The flag is read once, and the command sent is the opposite of that state.
        if (FeatureFlags.isPlaying()) {
            // Send failures are swallowed, so the caller cannot tell whether the command went out.
            try {
                owner.dataSource.send(
                    JsonObject().apply {
                        put("type", "pause")
                    }
                )
            } catch (e: Exception) {
                // silently ignore
            }
        } else {
            try {
                owner.dataSource.send(
                    JsonObject().apply {
                        put("type", "play")
                    }
                )
            } catch (e: Exception) {
                // silently ignore
            }
        }
    }
}
