/*
 * Renders one event as a 60dp-high horizontal card built from a JsonObject: a 16:9 image with two
 * team icons laid over it, then a title, the "rem" text, a formatted start time and an "OnAir"
 * label that can carry an alarm icon. Several fields fall back from one key to another when empty:
 * "name" to "title", "bgImg" to "icon", and a team's string value to its nested "icon". The alarm
 * flag is cached in the same JsonObject under "alramData". If no BooleanState is stored there, one
 * is built from DataMapper and written back, so composing the card changes its input object. The
 * click handler is active only when isTv is true.
 */
package app.sbox.kmp.moatv.card

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Alarm
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.sbox.kmp.moatv.theme.AppColors
import app.sbox.kmp.moatv.model.BooleanState
import com.skydoves.landscapist.ImageOptions
import com.sbox.common.alarm.DataMapper
import com.sbox.common.json.JsonObject
import com.sbox.common.utils.DateFormatter
import com.sbox.common.utils.CardDimensions
import com.sbox.common.utils.TextStyles
import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import com.skydoves.landscapist.coil3.CoilImage

/**
 * Event subcard component.
 */
@OptIn(ExperimentalTime::class)
@Composable
fun EventSubCard(
    cardData: JsonObject,
    isVertical: Boolean,
    isTv: Boolean,
    onClickLeft: () -> Unit
) {
    // Alarm state
    val alarmState by remember(cardData) {
        // Because remember is keyed on cardData, this lookup runs once for each cardData instance.
        // The state holder is never reassigned in this file, so the icon shows whatever
        // isEnabled() returns when the card recomposes.
        mutableStateOf(
            try {
                // Any exception from this lookup lands in the catch block below. So does the
                // explicit throw for a stored value that is not a BooleanState. In both cases a
                // fresh state is built.
                val obj = cardData.get("alramData").value()
                if (obj is BooleanState) {
                    obj
                } else {
                    throw IllegalArgumentException("Value is not of type ${BooleanState::class.simpleName}: $obj")
                }
            } catch (e: Exception) {
                // The new state's flag comes from DataMapper.hasAlarm. It is stored under the same
                // key so that the next remember for this object finds a BooleanState and does not
                // ask DataMapper again.
                BooleanState().also {
                    it.setEnabled(DataMapper.getInstance().hasAlarm(cardData))
                    cardData.put("alramData", it)  // Save it back
                }
            }
        )
    }

    // The width is CardDimensions.width minus 10dp, so a width of 300 gives a 290dp row. The
    // padding is applied before the clip and background, so the rounded white area sits 4dp inside
    // the row.
    Row(
        modifier = Modifier
            .width(CardDimensions.width.dp - 10.dp)
            .height(60.dp)
            .padding(4.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(Color.White)
            .clickable(enabled = isTv) {
                // When isTv is false, the card has no click handling at all.
                onClickLeft()
            }
    ) {
        // title
        val titleText = remember(cardData) {
            // "name" wins when it is non-empty. Otherwise "title" is used, and if both are empty
            // the title text is blank.
            cardData.get("name").asString("")
                .ifEmpty { cardData.get("title").asString("") }
        }

        // 16:9 image
        Box(
            modifier = Modifier.aspectRatio(16f / 9f)
        ) {
            // While the image loads, or if resolveBackgroundImage returns an empty URL, the faint
            // teal background shows through.
            CoilImage(
                { resolveBackgroundImage(cardData) },
                Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(8.dp))
                    .background(AppColors.accentTeal.copy(alpha = 0.1f)),
                imageOptions = ImageOptions(
                    contentScale = ContentScale.Crop
                )
            ) { }

            // Splits the image into two equal halves, each centring one team icon.
            Row(
                modifier = Modifier.fillMaxSize()
            ) {
                // team icons
                val team1IconUrl = cardData.get("team1").asString("")
                    .ifEmpty {
                        // Used when "team1" yields no string. Any exception while reading the
                        // nested "icon" gives an empty URL, which means no icon.
                        try {
                            cardData.get("team1").get("icon").asString()
                        } catch (e: Exception) { "" }
                    }
                val team2IconUrl = cardData.get("team2").asString("")
                    .ifEmpty {
                        try {
                            cardData.get("team2").get("icon").asString()
                        } catch (e: Exception) { "" }
                    }

                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .weight(1f),
                    contentAlignment = Alignment.Center
                ) {
                    // With an empty URL the half stays blank, but it keeps its weight, so team 2
                    // stays on the right half.
                    if (team1IconUrl.isNotEmpty()) {
                        CoilImage(
                            { team1IconUrl },
                            Modifier
                                .width(30.dp)
                                .height(30.dp)
                        )
                    }
                }
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .weight(1f),
                    contentAlignment = Alignment.Center
                ) {
                    if (team2IconUrl.isNotEmpty()) {
                        CoilImage(
                            { team2IconUrl },
                            Modifier
                                .width(30.dp)
                                .height(30.dp)
                        )
                    }
                }
            }
        }

        // Unweighted children are measured first: the image box, the time and the OnAir boxes.
        // With 52dp of height left after padding, the image is about 92.4dp wide. Title and rem
        // share the remaining width 2:1.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .padding(4.dp)
                .weight(2f),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = titleText,
                color = Color.Black,
                fontSize = TextStyles.scaledSp(11),
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 3
            )
        }

        // rem
        val remText = cardData.get("rem").asString("").trim()
        // A missing "rem" gives empty text, but the box still takes its share of the width.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .padding(4.dp)
                .weight(1f),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = remText,
                color = Color.Black.copy(alpha = 0.7f),
                fontSize = TextStyles.scaledSp(10),
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 3
            )
        }

        // start time
        // A missing or non-numeric value shows no time.
        val startMs = cardData.get("startUtcMs").asString("").toLongOrNull()
        var startTimeStr = ""
        if (startMs != null) {
            // startMs is treated as epoch milliseconds, the same unit it is compared with below.
            // The pattern gives 24-hour time, then day/month, separated by " | ".
            startTimeStr = DateFormatter.format(startMs, "HH:mm | dd/MM")
        }

        Box(
            modifier = Modifier
                .fillMaxHeight()
                .padding(4.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = startTimeStr,
                color = AppColors.accentOrange,
                fontSize = TextStyles.scaledSp(10),
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )
        }

        // on air
        var onAirColor = Color.White
        // The label text is always laid out. On the card's white background it only becomes
        // visible once it turns red after the start time. Without a start time it stays white.
        if (startMs != null && startMs < Clock.System.now().toEpochMilliseconds()) {
            // The comparison is strict, so a start equal to the current millisecond stays white.
            // The check runs only when the card composes, so the label does not turn red by itself
            // at the start time unless something recomposes the card.
            onAirColor = AppColors.pureRed
        }
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .padding(4.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "OnAir",
                color = onAirColor,
                fontSize = TextStyles.scaledSp(10),
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            // Alarm overlay
            if (alarmState.isEnabled()) {
                // Drawn in the same centred Box as the OnAir text, so the icon sits on top of the
                // label rather than beside it.
                Icon(
                    painter = rememberVectorPainter(Icons.Rounded.Alarm),
                    contentDescription = "Alarm",
                    modifier = Modifier.size(24.dp),
                    tint = AppColors.overlayMid
                )
            }
        }
    }
}

/**
 * Resolve background image URL from "bgImg", falling back to "icon"
 */
private fun resolveBackgroundImage(obj: JsonObject): String {
    // A missing or empty "bgImg" falls back to "icon". If both are empty, the result is "" and no
    // image loads.
    val bgImg = obj.get("bgImg").asString("")
    return bgImg.ifEmpty { obj.get("icon").asString("") }
}
