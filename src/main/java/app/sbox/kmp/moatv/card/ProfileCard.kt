/*
 * Renders one profile from a JSON object as a fixed-width card: a square logo that calls onClick,
 * the profile name under it, and, once the profile has expired, a delete button over the logo and
 * the active code in red. All values are read from the JSON on each composition. A blank name
 * makes the card emit nothing at all. highlighted only changes the name colour, while enabled
 * gates both the logo click and the delete action.
 */
package app.sbox.kmp.moatv.card

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.sbox.kmp.moatv.theme.AppColors
import com.sbox.common.json.JsonElement
import com.sbox.common.json.JsonObject
import com.sbox.common.utils.CardDimensions
import com.sbox.common.utils.TextStyles
import kotlin.time.ExperimentalTime
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.coil3.CoilImage

/**
 * Callers supply both callbacks; neither is invoked while enabled is false.
 */
@OptIn(ExperimentalTime::class)
@Composable
fun ProfileCard(
    profile: JsonObject,
    highlighted: Boolean,
    enabled: Boolean,
    onDelete: () -> Unit,
    onClick: () -> Unit
) {
    // The name is trimmed first, so a name of only spaces also counts as empty and the early
    // return skips the whole card, outer Box included.
    val name = profile.field("profile_name").asString("").trim()
    if (name.isEmpty()) return

    // The code is trimmed and upper-cased, so " ab12 " is shown as "AB12".
    val activeCode = profile.field("active_code").asString("").trim().uppercase()
    // Any exception thrown while reading style.logo, including a failed cast to JsonElement,
    // leaves logo as an empty string, which is still handed to CoilImage.
    val logo = try {
        (profile.field("style").child("logo") as JsonElement).asText()
    } catch (e: Exception) { "" }

    // expire_date is stored in seconds
    val expireMs = profile.field("expire_date").asLong(0L) * 1000L
    // Only the name text uses this colour; the active code is always red.
    val textColor = if (highlighted) AppColors.infoBlue
    else AppColors.textWhiteMuted

    Box(
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .width(CardDimensions.cardWidth())
                .wrapContentHeight()
                .padding(4.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // aspectRatio(1f) makes the logo area a square as wide as the column, and TopEnd
            // places the delete button in its upper-right corner.
            Box(
                modifier = Modifier
                    .aspectRatio(1f),
                contentAlignment = Alignment.TopEnd
            ) {
                // Logo area
                CoilImage(
                    { logo },
                    Modifier
                        .fillMaxSize()
                        .clip(RoundedCornerShape(8.dp))
                        .clickable(enabled = enabled) { onClick() },
                    imageOptions = ImageOptions(contentScale = ContentScale.Inside),
                    failure = ProfileCardLambdas.composable
                )


                // expireMs is in milliseconds, so expire_date 1700000000 becomes 1700000000000
                // before it is compared with the current clock. A missing expire_date reads as 0,
                // so that profile always counts as expired and shows the button.
                if (expireMs < kotlin.time.Clock.System.now().toEpochMilliseconds())
                // Delete button
                Box(
                    modifier = Modifier.padding(5.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The button stays pressable when disabled, so enabled is checked here before
                    // onDelete runs.
                    FloatingActionButton(
                        onClick = { if (enabled) onDelete() },
                        modifier = Modifier.size(40.dp),
                        shape = CircleShape,
                        backgroundColor = Color.Black.copy(alpha = 0.7f),
                        contentColor = AppColors.textWhiteMuted
                    ) { Icon(Icons.Default.Delete, "Delete") }
                }
            }

            // Gap between the logo square and the name.
            Spacer(Modifier.height(5.dp))

            // Profile name
            Text(
                text = name,
                color = textColor,
                fontSize = TextStyles.scaledSp(12),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(start = 4.dp).fillMaxWidth()
            )

            // The same expiry test is evaluated again with a fresh clock reading, so an expired
            // profile shows both the delete button and its active code.
            if (expireMs < kotlin.time.Clock.System.now().toEpochMilliseconds()) {
                // Active code
                Text(
                    text = activeCode,
                    color = AppColors.pureRed,
                    fontSize = TextStyles.scaledSp(11),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    textAlign = TextAlign.Center,
                    lineHeight = TextStyles.scaledSp(5),
                    modifier = Modifier.padding(start = 4.dp).fillMaxWidth()
                )
            }
            // Bottom gap, so that cards with and without the code line both end with the same
            // padding.
            Spacer(Modifier.height(5.dp))
        }
    }
}
