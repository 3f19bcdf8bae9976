/*
 * Renders one program-guide entry as a tappable rounded card that shows the program's time range
 * and title, plus an alarm icon when an alarm is set. The title, time text and alarm flag are read
 * from the program JsonObject inside remember blocks keyed on that object, so they are recomputed
 * only when a different program is passed. The alarm flag is written back into the program under
 * "alramData", so later compositions of the same object reuse it instead of asking DataMapper
 * again. screenState drives two highlights: its secondary item tints the background, and its
 * primary item's start time colours the title.
 */
package app.sbox.kmp.moatv.card

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.sbox.kmp.moatv.browse.PlayerViewModel
import app.sbox.kmp.moatv.model.BooleanState
import app.sbox.kmp.moatv.model.ScreenState
import com.sbox.common.json.JsonObject
import com.sbox.common.alarm.DataMapper
import app.sbox.kmp.moatv.theme.AppColors
import com.sbox.common.utils.TextStyles
import com.sbox.common.utils.DateFormatter

/**
 * The card stays between 80 and 190 dp wide, fills the parent's height, and calls onClick on any
 * tap.
 */
@Composable
fun EpgCard(program: JsonObject, screenState: ScreenState, playerState: PlayerViewModel, onClick: () -> Unit) {
    // First non-empty of title, name and label
    val title = remember(program) {
        var t = program.get("title").asString("")
        if (t.isEmpty()) t = program.get("name").asString("")
        if (t.isEmpty()) t = program.get("label").asString("")
        // If all three keys are empty or missing, the title is an empty string and the title Text
        // shows nothing.
        t
    }


    val strTime = remember(program) {
        // A missing start or end time is passed to formatRange as 0L, so absent fields do not
        // throw here.
        DateFormatter.formatRange(program.get("startUtcMs").asLong(0L), program.get("endUtcMs").asLong(0L), false)
    }

    // Alarm state is cached on the program; built from the mapper when missing
    val alramData by remember(program) {
        mutableStateOf<BooleanState>(
            try {
                // Any exception while reading or casting, such as a value that is not a
                // BooleanState, falls to the catch, which builds a new flag.
                program.get("alramData").value() as BooleanState
            } catch (e: Exception) {
                val booleanState = BooleanState()
                booleanState.setEnabled(DataMapper.getInstance().hasAlarm(program))
                // This changes the caller's program object, so DataMapper.hasAlarm runs only once
                // for each program instance.
                program.put("alramData", booleanState)

                booleanState
            }
        )
    }
    // Uses JsonObject equality, so the card counts as selected only when the screen's secondary
    // item equals this program.
    val isSelected = screenState.getSecondary() == program
    // For example, a selected card gets accentOrange at 20% alpha, and any other card gets muted
    // white at 10%.
    val bgColor =
        if (isSelected) AppColors.accentOrange.copy(alpha = 0.2f) else AppColors.textWhiteMuted.copy(alpha = 0.1f)

    Box(
        modifier = Modifier
            .widthIn(min = 80.dp, max = 190.dp)
            .fillMaxHeight()
            .padding(horizontal = 2.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(bgColor)
            .clickable { onClick() },
        contentAlignment = Alignment.TopStart
    ) {
        // Program info row
        Row(
            modifier = Modifier.fillMaxHeight(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The 5 dp spacer and the icon appear only while the flag is enabled, so cards without
            // an alarm start straight with the text column.
            if (alramData.isEnabled()) {
                Spacer(Modifier.width(5.dp))
                Icon(
                    painter = rememberVectorPainter(Icons.Rounded.Alarm),
                    contentDescription = "Alarm",
                    modifier = Modifier.size(20.dp),
                    tint = AppColors.textWhiteMuted
                )
            }

            Column(
                modifier = Modifier.fillMaxHeight(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Time
                Text(
                    text = strTime,
                    modifier = Modifier.padding(horizontal = 5.dp),
                    color = AppColors.textWhiteMuted.copy(alpha = 0.5f),
                    fontSize = TextStyles.scaledSp(9),
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )

                Spacer(Modifier.height(1.dp))

                // Title
                Text(
                    text = title,
                    modifier = Modifier.padding(horizontal = 5.dp),
                    color = try {
                        // Start times are compared as strings, so a matching primary program makes
                        // the title infoBlue. The primary value is read with asString() and no
                        // default.
                        if (program.get("startUtcMs").asString("").equals(
                                screenState.getPrimary().get("startUtcMs").asString()
                            )
                        ) AppColors.infoBlue else Color.White.copy(alpha = 0.9f)
                    } catch (e: Exception) {
                        // When there is no primary item or its start time cannot be read, the
                        // title falls back to the same white it uses when the times do not match.
                        Color.White.copy(alpha = 0.9f)
                    },
                    fontSize = TextStyles.scaledSp(11),
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
            }
        }
    }
}
