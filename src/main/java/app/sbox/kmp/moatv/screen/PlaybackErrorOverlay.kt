/*
 * Shows a playback-error badge centered over the whole area: a dark, 70% opaque circle holding a
 * disabled-play icon in 60% white. The caller passes its animated visibility scope in, so the
 * badge can be shown inside an animated visibility block.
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

internal object PlaybackErrorOverlay {
    @Composable
    fun Content(scope: AnimatedVisibilityScope) {
        // The outer box fills the available space only so that the badge can be centered within
        // it.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // Round translucent badge holding the error icon
            Box(
                modifier = Modifier
                    .fillMaxSize(0.25f)
                    .aspectRatio(1f)
                    .background(Color.Black.copy(alpha = 0.7f), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // The icon takes a quarter of the badge's size rather than a fixed dp size, so it
                // scales with the badge, which is itself a quarter of the area kept square.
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
