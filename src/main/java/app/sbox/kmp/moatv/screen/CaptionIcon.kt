/*
 * Draws a 24 dp closed-caption icon whose tint is picked from viewModel.textTracks each time
 * content() composes.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ClosedCaption
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.unit.dp

import app.sbox.kmp.moatv.browse.VideoPlayerViewModel
import app.sbox.kmp.moatv.theme.AppColors

class CaptionIcon(
    private val viewModel: VideoPlayerViewModel,
) {
    @Composable
    fun content() {
        val captionIcon = rememberVectorPainter(Icons.Rounded.ClosedCaption)
        // Unlike AudioIcon, which needs more than one track, a single text track is enough for
        // full tint; an empty list gives 30% alpha of the same muted white.
        val tint = if (viewModel.textTracks.isNotEmpty())
            AppColors.textWhiteMuted
        else
            AppColors.textWhiteMuted.copy(alpha = 0.3f)
        Icon(
            painter = captionIcon,
            contentDescription = "Caption",
            modifier = Modifier.size(24.dp),
            tint = tint,
        )
    }
}
