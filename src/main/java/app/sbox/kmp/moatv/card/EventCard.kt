/*
 * Renders one event tile from a loosely typed JSON item: a 16:9 picture area with overlays stacked
 * on it, followed by a one-line title underneath. Each visible piece is read straight from item
 * fields. The picture, the title and the header label each have a fallback key, and any piece
 * whose field is blank is left out. Alarm status is kept as a BooleanState stored back into the
 * item itself, so later compositions of the same item reuse that object. The parsed start time
 * drives both the time chip and the live badge.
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
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Alarm
import androidx.compose.material.icons.rounded.Sensors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.sbox.kmp.moatv.model.BooleanState
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.live
import app.sbox.kmp.moatv.theme.AppColors
import com.sbox.common.alarm.DataMapper
import com.sbox.common.json.JsonObject
import com.sbox.common.utils.CardDimensions
import com.sbox.common.utils.TextStyles
import com.sbox.common.utils.DateFormatter
import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.stringResource
import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.coil3.CoilImage

/**
 * onClick fires only from taps on the picture area, and only while firstItem is true; the title
 * text below the picture has no click handler of its own.
 */
@OptIn(ExperimentalTime::class, ExperimentalResourceApi::class)
@Composable
fun EventCard(
    item: JsonObject,
    focus: Boolean,
    firstItem: Boolean,
    onClick: () -> Unit
) {

    // Alarm state is cached on the item; created on first use
    val state = remember (item) {
        // The remembered state is keyed on item, so a different item object rebuilds it, while the
        // same item keeps it across recompositions.
        mutableStateOf(
            try {
                // A stored BooleanState is reused as is; when the stored value is null or of
                // another type the cast throws, and the catch branch builds a new one instead.
                item.get("alramData").value() as BooleanState
            } catch (e: Exception) {
                val alarm = BooleanState()
                // The new state starts from DataMapper's current answer for this item.
                alarm.setEnabled(DataMapper.getInstance().hasAlarm(item))
                // Writing the object back under the same key lets a later card built for this
                // JsonObject find it through the cast above instead of creating a second state.
                item.put("alramData", alarm)
                alarm
            }
        )
    }

    LaunchedEffect(Unit) {
        // Refreshes the alarm flag from DataMapper when the card enters composition, since a
        // cached BooleanState may hold an older answer; with Unit as the key it does not rerun if
        // item changes while the card stays composed.
        state.value.setEnabled(DataMapper.getInstance().hasAlarm(item))
    }


    val name = remember (item) {
        // Uses name when it is non-empty and falls back to title otherwise; when both are empty
        // the title line is blank.
        item.get("name").asString("").ifEmpty {
            item.get("title").asString("")
        }
    }

    Box(
        contentAlignment = Alignment.Center
    ) {
        // The width comes from CardDimensions.cardWidth() and the 4dp padding is taken inside it,
        // so the 16:9 box gets its height from what remains: a 168dp card leaves 160dp of width
        // and a 90dp tall picture.
        Column(
            modifier = Modifier.width(CardDimensions.cardWidth()).wrapContentHeight()
                .padding(4.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Children of this Box are drawn in order, so each later overlay sits on top of the
            // earlier ones: picture, team icons, header text, time chip, live badge, then the
            // alarm icon.
            Box(
                modifier = Modifier.aspectRatio(16f / 9f),
                contentAlignment = Alignment.TopStart
            ) {
                // Image
                CoilImage(
                    {
                        // bgImg wins, and icon is used only when bgImg reads as empty.
                        item.get("bgImg").asString("").ifEmpty {
                            item.get("icon").asString("")
                        }
                    },
                    modifier = Modifier.fillMaxSize()
                        .clip(RoundedCornerShape(8.dp))
                        .background(AppColors.textWhiteMuted.copy(alpha = 0.1f))
                        .clickable(
                            enabled = firstItem,
                            onClick = { onClick() }
                        ),
                    imageOptions = ImageOptions(contentScale = ContentScale.Crop)
                ) { }
                // Team 1 and 2 Images
                Row (
                    modifier = Modifier.fillMaxSize()
                ) {
                    // Two boxes of equal weight split the picture into halves, centring team1's
                    // icon in the left half and team2's in the right half.
                    Box(
                        modifier = Modifier.fillMaxHeight().weight(1f),
                        contentAlignment = Alignment.Center
                    ) {
                        // team1 is first read as a plain string; when that yields an empty value
                        // the code tries the icon child under team1 instead.
                        var team1Data = item.get("team1").asString("")
                        if (team1Data.isEmpty()) {
                            try {
                                // Any exception while reading the nested icon is swallowed,
                                // leaving team1Data empty.
                                team1Data = item.get("team1").get("icon").asString()
                            } catch (_: Exception) { }
                        }
                        // No image is composed when neither form gave a value, so the left half
                        // stays clear and the background picture shows through.
                        if (team1Data.isNotEmpty()) {
                            CoilImage(
                                { team1Data },
                                modifier = Modifier.width(40.dp).height(40.dp)
                            )
                        }
                    }
                    Box(
                        modifier = Modifier.fillMaxHeight().weight(1f),
                        contentAlignment = Alignment.Center
                    ) {
                        // Same two-step lookup as for team1, applied to team2 for the right half.
                        var team2Data = item.get("team2").asString("")
                        if (team2Data.isEmpty()) {
                            try {
                                team2Data = item.get("team2").get("icon").asString()
                            } catch (_: Exception) { }
                        }
                        if (team2Data.isNotEmpty()) {
                            CoilImage(
                                { team2Data },
                                modifier = Modifier.width(40.dp).height(40.dp)
                            )
                        }
                    }
                }
                // REM or EVENT-LEAGUE Header
                Box(
                    modifier = Modifier.fillMaxSize()
                        .padding(20.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // rem takes precedence over event_league; both are trimmed, so a value made
                    // only of spaces counts as empty and falls through to the next key.
                    val headerText = run {
                        var remText = item.get("rem").asString("").trim()
                        if (remText.isEmpty()) {
                            remText = item.get("event_league").asString("").trim()
                        }
                        remText
                    }
                    // With no header text nothing is composed here, leaving the centre of the
                    // picture to the team icons.
                    if (headerText.isNotEmpty()) {
                        Box(
                            modifier = Modifier.wrapContentSize().clip(RoundedCornerShape(8.dp))
                        ) {
                            // One bold line at scaled size 11 with a dark offset shadow so it
                            // stays readable over any picture; longer text is cut to that single
                            // line.
                            Text(
                                text = headerText,
                                modifier = Modifier.padding(3.dp),
                                textAlign = TextAlign.Center,
                                maxLines = 1,
                                style = TextStyle(
                                    color = AppColors.textWhiteMuted,
                                    fontSize = TextStyles.scaledSp(11),
                                    fontWeight = FontWeight.Bold,
                                    shadow = Shadow(
                                        color = Color.Black.copy(alpha = 0.8f),
                                        offset = Offset(x = 1f, y = 1f),
                                        blurRadius = 2f
                                    )
                                )
                            )
                        }
                    }
                }
                // Time Details
                // A missing or non-numeric start time shows neither the time nor the live badge.
                item.get("startUtcMs").asString("").takeIf { it.isNotEmpty() }
                    ?.toLongOrNull()
                    ?.let {
                        // Formats the epoch millisecond value with a pattern giving hours and
                        // minutes, then a bar, then day and month.
                        val time = DateFormatter.format(
                            it,
                            "HH:mm | dd/MM"
                        )
                        // The outer Box has TopStart alignment, so the time chip sits in the
                        // top-left corner, 8dp in from the edges.
                        Box(
                            modifier = Modifier
                                .padding(8.dp)
                                .clip(shape = RoundedCornerShape(5.dp)),
                            contentAlignment = Alignment.Center
                        ) {
                            // The overlayMid background sits behind the text only, so the chip is
                            // as wide as the formatted time plus 4dp on each side.
                            Box(
                                modifier = Modifier.background(color = AppColors.overlayMid),
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    text = time,
                                    modifier = Modifier.padding(horizontal = 4.dp),
                                    color = AppColors.textWhiteMuted,
                                    fontWeight = FontWeight.Medium,
                                    textAlign = TextAlign.Start,
                                    fontSize = TextStyles.scaledSp(10),
                                    maxLines = 1
                                )
                            }
                        }
                        // Event has already started
                        if (it < Clock.System.now().toEpochMilliseconds()) {
                            // Compared with the clock only when this code runs, so a card composed
                            // just before the start shows no badge until something recomposes it;
                            // a startUtcMs of 1000 is below any current reading and shows the
                            // badge, while a value above now hides it.
                            Box(
                                modifier = Modifier.fillMaxSize()
                                    .padding(8.dp),
                                contentAlignment = Alignment.BottomEnd
                            ) {
                                // Red pill with 4dp side padding and no vertical padding, holding
                                // a sensor icon and the live label centred on one row.
                                Row(
                                    modifier = Modifier.clip(shape = RoundedCornerShape(5.dp))
                                        .background(AppColors.errorRed)
                                        .padding(
                                            horizontal = 4.dp,
                                            vertical = 0.dp
                                        ),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // The icon is 14dp and tinted like the text so both read as
                                    // one badge.
                                    Icon(
                                        painter = rememberVectorPainter(Icons.Rounded.Sensors),
                                        contentDescription = "",
                                        modifier = Modifier.size(14.dp),
                                        tint = AppColors.textWhiteMuted
                                    )
                                    Spacer(modifier = Modifier.width(2.dp))
                                    // The label comes from the generated live string resource, so
                                    // its wording follows the app's locale resources.
                                    Text(
                                        text = stringResource(
                                            Res.string.live
                                        ),
                                        color = AppColors.textWhiteMuted,
                                        fontWeight = FontWeight.Medium,
                                        textAlign = TextAlign.Start,
                                        fontSize = TextStyles.scaledSp(12),
                                        maxLines = 1
                                    )
                                }
                            }
                        }
                    }
                // Alarm Logo
                if (state.value.isEnabled()) {
                    // Shown only while the BooleanState reports enabled; the box fills the width
                    // so TopEnd places the icon in the top-right corner, 5dp in.
                    Box(
                        modifier = Modifier.fillMaxWidth()
                            .padding(5.dp),
                        contentAlignment = Alignment.TopEnd
                    ) {
                        // Modifier order shapes the circle: 35dp outer size, 3dp padding leaves a
                        // 29dp clipped black disc, and the inner 4dp padding leaves 21dp for the
                        // alarm glyph.
                        Icon(
                            painter = rememberVectorPainter(Icons.Rounded.Alarm),
                            contentDescription = "Alarm",
                            modifier = Modifier.size(
                                size = 35.dp
                            ).padding(3.dp)
                                .clip(
                                    shape = CircleShape
                                ).background(
                                    color = Color.Black.copy(
                                        alpha = 0.8f
                                    )
                                ).padding(4.dp),
                            tint = AppColors.textWhiteMuted
                        )
                    }
                }
            }
            // Title
            Text(
                text = name,
                modifier = Modifier.padding(
                    start = 4.dp,
                    top = 4.dp
                ).fillMaxWidth(),
                color = AppColors.textWhiteMuted,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                fontSize = TextStyles.scaledSp(12),
                maxLines = 1
            )

        }

    }
}
