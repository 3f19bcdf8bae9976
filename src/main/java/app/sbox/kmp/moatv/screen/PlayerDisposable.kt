/*
 * Tears the player down when the effect is disposed. It restores default system bars, saves watch
 * progress, sends a "stop" message, releases the repository and then reports watching analytics.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.runtime.DisposableEffectResult
import kotlinx.coroutines.runBlocking

import app.sbox.kmp.moatv.browse.VideoPlayerViewModel
import app.sbox.kmp.moatv.channels.MenuRepository
import com.sbox.common.json.JsonObject
import com.sbox.common.utils.SettingsKeys
import com.sbox.common.utils.SystemBarsController

class PlayerDisposable(
    private val viewModel: VideoPlayerViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        SystemBarsController.getInstance().setMode(SettingsKeys.DEFAULT)
        viewModel.saveWatchProgress()
        SystemBarsController.getInstance().setEnabled(false)
        viewModel.repository.send(
            JsonObject().apply {
                put("type", "stop")
            },
        )
        viewModel.repository.release()
        // dispose() is not a suspend function, so runBlocking makes the calling thread wait until
        // sendWatching finishes.
        runBlocking {
            MenuRepository.getInstance()
                .sendWatching(viewModel.buildAnalyticsParams())
        }
    }
}
