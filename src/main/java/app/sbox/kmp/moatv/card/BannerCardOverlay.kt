/*
 * Draws a progress badge over a card from a ProgressState value. A full-size outer box pins a
 * small dark circle to the bottom-start corner. Inside that circle, a circular progress ring and a
 * percentage label are stacked and centred. The ring and the label both read the same progress
 * value, so they always show the same amount.
 */
package app.sbox.kmp.moatv.card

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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.sbox.kmp.moatv.model.ProgressState
import app.sbox.kmp.moatv.theme.AppColors
import com.sbox.common.progress.ProgressIndicators
import com.sbox.common.utils.TextStyles

class BannerCardOverlay {
    // Circular progress badge with the percentage, placed in the bottom-start corner
    @Composable
    fun renderBadge(model: ProgressState, scope: AnimatedVisibilityScope) {
        // The outer box fills the whole card so that BottomStart aligns the badge to the card's
        // own corner, and the 10dp padding keeps it off the edge.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(10.dp),
            contentAlignment = Alignment.BottomStart
        ) {
            // Modifier order matters here: size and clip come before background so the fill is a
            // 36dp disc, and the final 3dp padding insets the ring inside that disc.
            Box(
                modifier = Modifier.size(36.dp).clip(CircleShape).background(Color.Black.copy(alpha=0.8f)).padding(3.dp),
                contentAlignment = Alignment.Center
            ) {
                // The ring and its track both use 3dp strokes in the accent colour, with the track
                // at 40% alpha so the filled arc stands out.
                ProgressIndicators.CircularProgress(
                    modifier = Modifier.fillMaxSize(),
                    progress = model.progress,
                    secondaryProgress = 1f,
                    progressColor = AppColors.accentOrange,
                    strokeWidth = 3.dp,
                    bgColor = AppColors.accentOrange.copy(0.4f),
                    bgStrokeWidth = 3.dp,
                    isCircularCap = true,
                    startAngle = 0f
                )
                Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
                    // The label treats progress as a fraction and truncates it, so 0.425 becomes
                    // 42.5 and is shown as 42, and 1.0 is shown as 100.
                    Text("${(model.progress*100).toInt()}", color=AppColors.textWhiteMuted, fontSize=TextStyles.scaledSp(8), fontWeight=FontWeight.Medium)
                    // The percent sign is drawn at half the digit size and shifted down 2dp.
                    Text("%", color=AppColors.textWhiteMuted, fontSize=TextStyles.scaledSp(4), fontWeight=FontWeight.Medium, modifier=Modifier.padding(top=2.dp))
                }
            }
        }
    }
}
