/*
 * Shows a playback-error marker: a dark translucent circle centred in the available space, with a
 * faint play-disabled icon inside it.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PlayDisabled
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

internal object PlaybackErrorLambda {
    @Composable
    fun renderPlaybackError(scope: AnimatedVisibilityScope) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // Sizes nest by fraction, so in an area 400dp wide the backdrop gets 100dp of width
            // and the icon a quarter of that, 25dp, and the marker scales with the player.
            Box(
                modifier = Modifier
                    .fillMaxSize(0.25f)
                    .aspectRatio(1f)
                    .background(Color.Black.copy(alpha = 0.7f), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // The content description lets screen readers announce the error, unlike the
                // search and clear icons.
                androidx.compose.material.Icon(
                    imageVector = Icons.Rounded.PlayDisabled,
                    contentDescription = "Playback Error",
                    modifier = Modifier.fillMaxSize(0.25f),
                    tint = Color.White.copy(alpha = 0.6f)
                )
            }
        }
    }
}
