/*
 * Draws the programme card at one index of the paged list as an EpgCard. Clicking it sets the
 * shared ScreenState's scale to 0 and passes the clicked item to setSecondary.
 */
package app.sbox.kmp.moatv.card

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.paging.compose.LazyPagingItems
import app.sbox.kmp.moatv.browse.PlayerViewModel
import app.sbox.kmp.moatv.model.ScreenState
import com.sbox.common.json.JsonObject

internal class ChannelItemContent(
    private val items: LazyPagingItems<JsonObject>,
    private val channelState: ScreenState,
    private val playback: PlayerViewModel
) {

    @Composable
    fun LazyItemScope.Content(index: Int) {
        // The item at this index must already be loaded, because a null placeholder makes the !!
        // throw.
        val card = items[index]!!
        EpgCard(
            program = card,
            screenState = channelState,
            playerState = playback,
            onClick = {
                channelState.setScale(0f)
                channelState.setSecondary(card)
            }
        )
    }
}
