/*
 * Compares the secondary item's start and end times in ScreenState with the view model's
 * lastUpdateMs. Inside that window, it sets the elapsed fraction as the scale. Outside it, it
 * searches the loaded items and may refresh the list.
 */
package app.sbox.kmp.moatv.card

import androidx.paging.compose.LazyPagingItems
import app.sbox.kmp.moatv.browse.PlayerViewModel
import app.sbox.kmp.moatv.model.ScreenState
import com.sbox.common.json.JsonObject
import com.sbox.common.json.toJsonObject

/**
 * Updates the progress of the selected programme; once it is no longer
 * airing, looks up the programme airing now and refreshes the list if the
 * channel has changed.
 */
internal class ProgressUpdateJob(
    private val channelState: ScreenState,
    private val playback: PlayerViewModel,
    private val items: LazyPagingItems<JsonObject>,
    private val currentChannel: JsonObject?
) {

    suspend fun runSuspend() {
        val start = channelState.getSecondary().get("startUtcMs").asLong(0L)
        val end = channelState.getSecondary().get("endUtcMs").asLong(0L)

        // The window is half-open: start ≤ lastUpdateMs < end. Missing times read as 0, so a start
        // of 0 with an end of 0 falls outside it.
        if (start > playback.lastUpdateMs || end <= playback.lastUpdateMs) {
            channelState.setScale(0f)

            for (i in 0 until items.itemCount) {
                try {
                    val item = items[i].toJsonObject()
                    val s = item.get("startUtcMs").asLong(0L)
                    val e = item.get("endUtcMs").asLong(0L)

                    // The first loaded item whose window contains lastUpdateMs is chosen. If no
                    // item matches, the primary item is left as it was.
                    if (s <= playback.lastUpdateMs && e > playback.lastUpdateMs) {
                        channelState.setPrimary(item)
                        break
                    }
                } catch (_: Exception) { }
            }

            if (playback.currentChannel != currentChannel) {
                channelState.setSecondary(channelState.getPrimary())
                channelState.reset()
                items.refresh()
            }
        } else {
            val duration = end - start
            val elapsed = playback.lastUpdateMs - start
            // For example, start 1000, end 5000 and lastUpdateMs 2000 give 1000 / 4000 = 0.25.
            channelState.setScale(elapsed.toFloat() / duration.toFloat())
        }
    }
}
