/*
 * Draws a 32dp icon in the muted white text color whose glyph follows the view model's seeking
 * flag: Pause while the flag is true, PlayArrow otherwise.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.unit.dp
import app.sbox.kmp.moatv.browse.VideoPlayerViewModel
import app.sbox.kmp.moatv.theme.AppColors

internal class PlayPauseIcon(private val viewModel: VideoPlayerViewModel) {
    @Composable
    fun Content() {
        Icon(
            painter = if (viewModel.seeking) {
                rememberVectorPainter(Icons.Rounded.Pause)
            } else {
                rememberVectorPainter(Icons.Rounded.PlayArrow)
            },
            contentDescription = "Play & Pause",
            modifier = Modifier.size(32.dp),
            tint = AppColors.textWhiteMuted
        )
    }
}
