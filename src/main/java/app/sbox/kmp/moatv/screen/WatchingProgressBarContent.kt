/*
 * Draws a round watch-progress badge in the top-end corner of its parent: a translucent black disc
 * holding a circular indicator and a percentage label. Both the ring and the label read
 * progress.value, so a change to that State recomposes them together. The value is treated as a
 * fraction from 0 to 1. For example, 0.25 fills a quarter of the ring and shows 25 with a small
 * percent sign.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.sbox.kmp.moatv.theme.AppColors
import com.sbox.common.progress.ProgressIndicators
import com.sbox.common.utils.TextStyles.scaledSp

// ============ CONTENT (WatchingProgressBar) ============

class WatchingProgressBarContent(
    private val progress: State<Float>,
) {

    @Composable
    fun Content(scope: AnimatedVisibilityScope) {
        // The outer Box fills the parent and pads it by 16dp, so the badge sits 16dp in from the
        // top and end edges. The disc is 36dp across, and its 3dp padding, applied after the clip
        // and background, leaves a 30dp area for the ring and the text.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
            contentAlignment = Alignment.TopEnd
        ) {
            // Background circle
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .clip(CircleShape)
                    .background(Color.Black.copy(alpha = 0.8f))
                    .padding(3.dp),
                contentAlignment = Alignment.Center
            ) {
                // Progress circle
                ProgressIndicators.CircularProgress(
                    modifier = Modifier.fillMaxSize(),
                    progress = progress.value,
                    secondaryProgress = 1f,
                    progressColor = AppColors.overlayDark,
                    strokeWidth = 3.dp,
                    bgColor = AppColors.overlayDark.copy(alpha = 0.4f),
                    bgStrokeWidth = 3.dp,
                    isCircularCap = true,
                    startAngle = 0f
                )

                // Progress percentage text
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // toInt truncates toward zero, so 0.256 shows 25 and 0.999 shows 99. The 0f
                    // that WatchProgressUpdater publishes when progress is unknown shows 0.
                    Text(
                        text = (progress.value * 100).toInt().toString(),
                        color = AppColors.accentTeal,
                        fontSize = scaledSp(8),
                        fontWeight = FontWeight.Medium
                    )
                    // The percent sign uses half the number's scaled size (4 against 8) and is
                    // pushed down 2dp in the top-aligned Row, so it sits below the top of the
                    // digits.
                    Text(
                        text = "%",
                        modifier = Modifier.padding(top = 2.dp),
                        color = AppColors.accentTeal,
                        fontSize = scaledSp(4),
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        }
    }
}
