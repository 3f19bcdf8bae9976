/*
 * Renders one DVR recording as a clickable 16:9 card. The card has a white face, a red corner
 * ribbon, a top row with the start time and length, and the bold title centred over it. Both text
 * values are worked out from the recording's startUtcMs and endUtcMs fields and cached with
 * remember, so recomposing with the same object reuses them. Only onClick responds to the user.
 */
package app.sbox.kmp.moatv.card

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Videocam
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.sbox.kmp.moatv.theme.AppColors
import com.sbox.common.json.JsonObject
import com.sbox.common.utils.CardDimensions
import com.sbox.common.utils.DateFormatter
import com.sbox.common.utils.TextStyles

/**
 * DVR recording card.
 */
@Composable
fun DvrCard(
    recording: JsonObject,
    selected: Boolean,
    focused: Boolean,
    onClick: () -> Unit
) {
    // This is keyed on recording, so only a different object triggers reformatting. Any exception
    // from reading the field or formatting it leaves the text empty instead of failing the card.
    val startTimeFormatted by remember(recording) {
        mutableStateOf(
            try {
                // The pattern puts a space on each side of the hour-minute value.
                DateFormatter.format(recording.get("startUtcMs").asLong(), " HH:mm ")
            } catch (_: Exception) {
                ""
            }
        )
    }
    
    // 时长按整分钟计算，不足一分钟时为空
    val durationText by remember(recording) {
        // This is keyed on recording like the start time. Any exception while reading either
        // timestamp gives empty text.
        mutableStateOf(
            try {
                // For example, a start of 0 and an end of 5,400,000 ms give 90 minutes, and
                // integer division drops any leftover seconds.
                val minutes = (recording.get("endUtcMs").asLong() - recording.get("startUtcMs").asLong()) / 60000
                // A zero or negative span also yields empty text, for example an end time before
                // the start or a recording under a minute.
                if (minutes > 0) {
                    // Continuing the example, 90 minutes gives hours 1 and the text "1h 30m".
                    // Forty-five minutes gives hours 0 and the text "45m".
                    val hours = minutes / 60
                    if (hours > 0) {
                        "${hours}h ${minutes % 60}m"
                    } else {
                        "${minutes}m"
                    }
                } else ""
            } catch (_: Exception) {
                ""
            }
        )
    }
    
    Box(
        contentAlignment = Alignment.Center
    ) {
        // The clickable comes after the padding, so the 4 dp margin around the card is not part of
        // the tap area. Inside, the 16:9 face is clipped to rounded corners. That clip also trims
        // the rotated 60 dp ribbon square to a triangle in the top-left corner.
        Column(
            modifier = Modifier
                .width(CardDimensions.cardWidth())
                .padding(4.dp)
                .clickable { onClick() },
            horizontalAlignment = Alignment.Start
        ) {
            // 卡片主体
            Box(
                modifier = Modifier
                    .aspectRatio(1.7777778f)
                    .clip(RoundedCornerShape(8.dp))
                    .background(Color.White),
                contentAlignment = Alignment.TopStart
            ) {
                // 左上角录制角标
                Box(
                    modifier = Modifier
                        .size(60.dp)
                        .graphicsLayer(
                            translationX = CardDimensions.ribbonOffset(-30f),
                            translationY = CardDimensions.ribbonOffset(-30f),
                            rotationZ = -45f
                        )
                        .background(AppColors.errorRed)
                )
                
                // 录制开始时间和时长
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(2.5.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // The 5 dp end padding keeps the duration text off the card's right edge.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(end = 5.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // With no content description, accessibility services skip the icon. The
                        // time and title texts carry the meaning.
                        Icon(
                            rememberVectorPainter(Icons.Rounded.Videocam),
                            contentDescription = null,
                            tint = Color.White,
                            modifier = Modifier.size(20.dp)
                        )
                        Spacer(modifier = Modifier.width(10.dp))
                        // Weight 1f gives the start time all the width the icon and spacer leave.
                        // This pushes the duration text to the far right of the row.
                        Text(
                            text = startTimeFormatted,
                            color = AppColors.accentTealDark,
                            fontSize = TextStyles.scaledSp(12),
                            modifier = Modifier.weight(1f)
                        )
                        Text(
                            text = durationText,
                            color = AppColors.pureRed,
                            fontSize = TextStyles.scaledSp(12)
                        )
                    }
                }
                
                // 节目名称（居中）
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    // This is drawn last in the face box, so it sits above the ribbon and the time
                    // row. Long titles wrap to at most three lines and end with an ellipsis.
                    Text(
                        text = recording.get("title").asString(""),
                        color = AppColors.overlayStrong,
                        fontSize = TextStyles.scaledSp(14),
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(5.dp)
                    )
                }
            }
        }
    }
}
