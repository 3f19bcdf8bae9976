/*
 * Opens the shared item picker, titled with the audio track string, over the view model's audio
 * tracks, preselecting the first track flagged isSelected, or index 0 when none is. Choosing an
 * item hides the picker and sends a setAudio command with the chosen index through the repository.
 */
package app.sbox.kmp.moatv.browse

import androidx.compose.ui.graphics.Color
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.audio_track
import com.sbox.common.json.JsonObject
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.compose.resources.getString

class ShowAudioTrackDialogAction(private val owner: VideoPlayerViewModel) {
    suspend fun execute(scope: CoroutineScope) {
        AppViewModel.itemPicker.show(
            getString(Res.string.audio_track), owner.audioTracks, try {
                // First selected track; tracks that fail to read are skipped
                var selected = 0
                val count = owner.audioTracks.size
                for (i in 0 until count) {
                    try {
                        // Entries that are not a JsonObject throw on the cast and are skipped.
                        if ((owner.audioTracks[i] as JsonObject)["isSelected"].asBoolean(false)) {
                            selected = i
                            break
                        }
                    } catch (_: Exception) {
                    }
                }
                selected
            } catch (_: Exception) {
                0
            }, Color.Transparent
        ) { selectAudioTrack(it) }
    }

    /**
     * Callback from the picker; the picked index is sent unchanged as the track index.
     */
    private fun selectAudioTrack(index: Int) {
        AppViewModel.itemPicker.setVisible(false)
        val cmd = JsonObject()
        cmd.put("type", "setAudio")
        cmd.put("index", index)
        owner.repository.send(cmd)
    }
}
