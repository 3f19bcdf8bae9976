/*
 * Draws a 24 dp speaker icon whose tint is picked from viewModel.audioTracks each time content()
 * composes.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.SpeakerGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.unit.dp

import app.sbox.kmp.moatv.browse.VideoPlayerViewModel
import app.sbox.kmp.moatv.theme.AppColors

class AudioIcon(
    private val viewModel: VideoPlayerViewModel,
) {
    @Composable
    fun content() {
        val speakerIcon = rememberVectorPainter(Icons.Rounded.SpeakerGroup)
        // Only a real choice counts: with one audio track, or none, the icon is drawn at 30% alpha
        // of the same muted white, and from two tracks upward at full tint.
        val tint = if (viewModel.audioTracks.size > 1)
            AppColors.textWhiteMuted
        else
            AppColors.textWhiteMuted.copy(alpha = 0.3f)
        Icon(
            painter = speakerIcon,
            contentDescription = "Audio",
            modifier = Modifier.size(24.dp),
            tint = tint,
        )
    }
}
