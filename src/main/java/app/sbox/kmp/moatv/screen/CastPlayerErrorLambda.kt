/*
 * Draws a playback error overlay: a translucent black disc centred in the space it is given, with
 * a faded white play-disabled icon in the middle of the disc.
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

internal object CastPlayerErrorLambda {
    @Composable
    fun AnimatedVisibilityScope.renderErrorOverlay() {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // The disc takes a quarter of the parent's bounds with a 1:1 aspect ratio so
            // CircleShape draws a circle, and the 0.7 alpha black keeps whatever lies behind
            // visible.
            Box(
                modifier = Modifier
                    .fillMaxSize(0.25f)
                    .aspectRatio(1f)
                    .background(Color.Black.copy(alpha = 0.7f), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // This quarter fraction is taken from the disc, not the screen: a 400 px disc
                // gives a 100 px icon.
                Icon(
                    imageVector = Icons.Rounded.PlayDisabled,
                    contentDescription = "Playback Error",
                    modifier = Modifier.fillMaxSize(0.25f),
                    tint = Color.White.copy(alpha = 0.6f)
                )
            }
        }
    }
}
