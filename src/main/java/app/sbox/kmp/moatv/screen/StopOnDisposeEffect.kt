/*
 * On dispose, clears the view model's loading flag, then sends a JSON message whose type is stop
 * through its network.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.runtime.DisposableEffectResult
import app.sbox.kmp.moatv.browse.PlaybackViewModel
import com.sbox.common.json.JsonObject

class StopOnDisposeEffect(
    private val viewModel: PlaybackViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.isLoading = false
        val message = JsonObject()
        message.put("type", "stop")
        viewModel.network.send(message)
    }
}
