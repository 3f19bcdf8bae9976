/*
 * Opens the shared item picker on the view model's text tracks with the flagged track preselected;
 * a pick hides the picker and sends a setSubtitle message with that index to the repository.
 */
package app.sbox.kmp.moatv.browse

import androidx.compose.ui.graphics.Color
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.subtitleTitle
import com.sbox.common.json.JsonObject
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.compose.resources.getString

internal class SubtitleSelectionLambda(
    private val viewModel: VideoPlayerViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        val title = getString(Res.string.subtitleTitle)
        val items = viewModel.textTracks
        // Index of the first track flagged as selected, 0 if none is found
        val selectedIdx = try {
            var idx = 0
            for (i in 0 until viewModel.textTracks.size) {
                try {
                    // An entry that throws here, such as one that is not a JsonObject, is skipped
                    // and the scan goes on.
                    if ((viewModel.textTracks[i] as JsonObject).get("isSelected").asBoolean(false)) {
                        idx = i
                        break
                    }
                } catch (e: Exception) {}
            }
            idx
        } catch (e: Exception) { 0 }
        // Example: tracks [a, b, c] with only b flagged give selectedIdx 1.
        AppViewModel.itemPicker.show(title, items, selectedIdx, Color.Transparent) { idx ->
            AppViewModel.itemPicker.setVisible(false)
            val msg = JsonObject()
            msg.put("type", "setSubtitle")
            msg.put("index", idx)
            viewModel.repository.send(msg)
        }
    }
}
