/*
 * Picks the video area's layout modifier from the fullscreen flag and the view model's control
 * visibility, then writes it back to the view model; it is a suspend function object that takes a
 * coroutine scope without reading it.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.sbox.kmp.moatv.browse.PlayerViewModel
import kotlinx.coroutines.CoroutineScope

internal class OverlayBackgroundLambda(
    val isFullscreen: Boolean,
    val viewModel: PlayerViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (isFullscreen) {
            if (viewModel.controlsVisible) {
                // Fullscreen with controls showing: the video shrinks to a padded box one third of
                // the width, kept at 16:9, e.g. 300 dp wide gives about 169 dp high.
                viewModel.contentModifier =
                    Modifier
                        .padding(10.dp)
                        .fillMaxWidth(0.33f)
                        .aspectRatio(1.7777777777777777f)
                        .background(Color.Black)
            } else {
                // Fullscreen with controls hidden: the video fills all available space.
                viewModel.contentModifier =
                    Modifier
                        .fillMaxSize()
                        .background(Color.Black)
            }
        } else {
            // Outside fullscreen the controls flag is forced off before the video is placed 62 dp
            // below the top at 16:9.
            viewModel.controlsVisible = false
            viewModel.contentModifier =
                Modifier
                    .padding(top = 62.dp)
                    .aspectRatio(1.7777777777777777f)
                    .background(Color.Black)
        }
    }
}
