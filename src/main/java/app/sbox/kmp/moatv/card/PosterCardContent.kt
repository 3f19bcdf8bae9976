/*
 * Draws a round progress badge in the bottom-start corner of a poster card for one ProgressState,
 * as a ring plus a whole-number percentage. Content nests a padded full-size Box, a dark circle,
 * the ring and a row holding the number and a percent sign.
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

/**
 * The label code treats progress as a fraction where 1.0 means 100 percent.
 */
class PosterCardContent(private val posterItem: ProgressState) {

    @Composable
    fun Content(scope: AnimatedVisibilityScope) {
        // Fills the card and insets 10dp, and BottomStart pins the badge to the lower-left corner.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(10.dp),
            contentAlignment = Alignment.BottomStart
        ) {
            // Clip comes before background so the black fill is round, and the 3dp padding after
            // it keeps the ring inside the dark disc.
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .clip(CircleShape)
                    .background(Color.Black.copy(alpha = 0.8f))
                    .padding(3.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Circular progress ring around the percentage label
                ProgressIndicators.CircularProgress(
                    Modifier.fillMaxSize(),
                    posterItem.progress,
                    1.0f,
                    AppColors.accentOrange,
                    3.dp,
                    AppColors.accentOrange.copy(alpha = 0.4f),
                    3.dp,
                    true,
                    0.0f
                )
                // Box stacks children, so this row is drawn over the ring and centred in the
                // circle by the parent's Center alignment.
                Row(
                    modifier = Modifier,
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // toInt truncates toward zero, so 0.678 gives 67.8 and shows "67", and 0.999
                    // shows "99".
                    Text(
                        text = "${(posterItem.progress * 100).toInt()}",
                        color = AppColors.textWhiteMuted,
                        fontSize = TextStyles.scaledSp(8),
                        fontWeight = FontWeight.Medium
                    )
                    // Smaller than the number, and the 2dp top padding in a top-aligned row sets
                    // the sign lower beside it.
                    Text(
                        text = "%",
                        modifier = Modifier.padding(top = 2.dp),
                        color = AppColors.textWhiteMuted,
                        fontSize = TextStyles.scaledSp(4),
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        }
    }
}
