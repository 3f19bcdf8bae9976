/*
 * Draws a 20 dp arrow next to a channel's EPG entry. The arrow is chosen by comparing the channel
 * this instance was built with against the PlayerViewModel's currentChannel. Nothing here handles
 * input, so the arrow changes only when currentChannel itself changes.
 */
package app.sbox.kmp.moatv.card

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.unit.dp
import app.sbox.kmp.moatv.browse.PlayerViewModel
import app.sbox.kmp.moatv.theme.AppColors
import com.sbox.common.json.JsonObject

@Suppress("unused")
class EpgMoreIcon(
    private val viewModel: PlayerViewModel,
    private val channel: JsonObject,
) {
    /**
     * The test uses ==, which calls JsonObject's equals rather than checking identity, and any
     * non-matching channel gets ExpandMore.
     */
    @Composable
    fun Content() {
        // Shows the collapse arrow while this channel is the current one
        val icon = if (viewModel.currentChannel == channel) Icons.Default.ExpandLess
        else Icons.Default.ExpandMore
        // The painter is remembered from whichever vector was picked and tinted with the muted
        // white from AppColors.
        Icon(
            painter = rememberVectorPainter(icon),
            contentDescription = "more EPG",
            modifier = Modifier.size(20.dp),
            tint = AppColors.textWhiteMuted,
        )
    }
}
