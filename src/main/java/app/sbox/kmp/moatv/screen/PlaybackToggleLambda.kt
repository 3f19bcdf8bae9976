/*
 * Reacts to a playback toggle by checking whether player data has been loaded and whether playback
 * is running.
 */
package app.sbox.kmp.moatv.screen

import app.sbox.kmp.moatv.browse.PlaybackViewModel
import kotlinx.coroutines.CoroutineScope

internal class PlaybackToggleLambda(
    val viewModel: PlaybackViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // With no data yet, content is loaded and the playing flag is reset to the model's
        // default.
        if (viewModel.playerData.isEmpty()) {
            viewModel.loadContent()
            viewModel.isPlaying = PlaybackViewModel.defaultPlayingState()
        } else if (!viewModel.isPlaying) {
        } else {
            // While playing, the flag is cleared before the current data is handed back through
            // the play request.
            viewModel.isPlaying = false
            viewModel.onPlayRequest(viewModel.playerData)
        }
    }
}
