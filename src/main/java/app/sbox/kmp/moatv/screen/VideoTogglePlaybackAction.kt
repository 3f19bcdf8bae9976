/*
 * Toggles playback by sending a "pause" or "play" message to the player repository. The current
 * state is read from DebugConfig.FeatureFlags.isPlaying(), not from the viewModel.
 */
package app.sbox.kmp.moatv.screen

import app.sbox.kmp.moatv.browse.VideoPlayerViewModel
import com.sbox.common.data.DebugConfig
import com.sbox.common.json.JsonObject

class VideoTogglePlaybackAction(
    private val viewModel: VideoPlayerViewModel,
) {
    suspend operator fun invoke() {
        // In both branches, exceptions from send are caught and dropped, so invoke() does not
        // throw on a failed send.
        if (DebugConfig.FeatureFlags.isPlaying()) {
            try {
                viewModel.repository.send(
                    JsonObject().apply {
                        put("type", "pause")
                    },
                )
            } catch (e: Exception) {
            }
        } else {
            try {
                viewModel.repository.send(
                    JsonObject().apply {
                        put("type", "play")
                    },
                )
            } catch (e: Exception) {
            }
        }
    }
}
