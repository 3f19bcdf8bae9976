/*
 * Lays out one rounded chip for each channel group that is listed in allGroupIds and also present
 * in userFilterMap, reading both from the ChannelDataManager singleton on each composition.
 */
package app.sbox.kmp.moatv.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.sbox.kmp.moatv.channels.ChannelDataManager
import app.sbox.kmp.moatv.theme.AppColors
import com.sbox.common.ui.StyledText
import com.sbox.common.utils.TextStyles

object GroupChipRowContent {
    @Composable
    fun chipContent(scopeParam: FlowRowScope) {
        // Only groups present in the user's filter map get a chip
        for (element in (ChannelDataManager.getInstance()).allGroupIds) {
            // Chips follow the order of allGroupIds. Null ids are skipped, and a repeated id
            // gives a repeated chip.
            if (element != null && (ChannelDataManager.getInstance()).userFilterMap.has(element)) {
                // Modifier order matters here: the first 2dp padding sits outside the orange
                // background as spacing between chips, while the last 5dp padding sits inside the
                // clipped circle around the text. The label is the group id followed by inline
                // markup for a bold coloured marker.
                StyledText(
                    (element + " <b><font color=\"#FFD600\">⁕</font></b>"),
                    Modifier.padding(2.dp)
                        .clip(CircleShape)
                        .background(AppColors.accentOrange)
                        .padding(5.dp),
                    AppColors.textWhiteMuted,
                    TextStyles.scaledSp(15),
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}
