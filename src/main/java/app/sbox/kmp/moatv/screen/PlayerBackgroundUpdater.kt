/*
 * Chooses the player container's modifier from orientation and control visibility, then stores it
 * on the view model.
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
import app.sbox.kmp.moatv.browse.CastPlayerViewModel
import kotlinx.coroutines.CoroutineScope

class PlayerBackgroundUpdater(
    private val playerState: CastPlayerViewModel,
    private val isLandscape: Boolean
) {
    suspend fun runWithScope(scope: CoroutineScope) {
        // In landscape with controls shown, the video takes 65% of the width and leaves 35% free.
        // In landscape without controls, it fills the screen. In portrait, it keeps a 16:9 black
        // box below a 62 dp top gap.
        val containerModifier = if (isLandscape) {
            if (playerState.controlsVisible) {
                Modifier
                    .fillMaxWidth(0.65f)
                    .fillMaxSize()
                    .background(Color.Black)
            } else {
                Modifier
                    .fillMaxSize()
                    .background(Color.Black)
            }
        } else {
            Modifier.padding(top = 62.dp)
                .aspectRatio(16f / 9f)
                .background(Color.Black)
        }
        playerState.containerModifier = containerModifier
    }
}
