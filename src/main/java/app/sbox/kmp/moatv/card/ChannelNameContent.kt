package app.sbox.kmp.moatv.card

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import app.sbox.kmp.moatv.theme.AppColors
import com.skydoves.landscapist.coil3.CoilImageState
import com.sbox.common.json.JsonObject
import com.sbox.common.utils.TextStyles

/**
 * Inner content for a channel card in the horizontal channel row.
 *
 * Renders the channel name centered at full card size, bold, in up to
 * three lines with an ellipsis.
 */
internal class ChannelNameContent(private val channel: JsonObject) {

    @Composable
    fun BoxScope.Content(item: CoilImageState.Failure) {
        // Filling the whole card lets the centre alignment place the text in the middle of the
        // card.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // Longer names wrap to at most three lines, then end in an ellipsis. textAlign centres
            // each line within the text.
            Text(
                text = channel.get("name").asString(""),
                color = AppColors.textWhiteMuted,
                fontSize = TextStyles.scaledSp(11),
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 3
            )
        }
    }
}
