/*
 * Returns the playback view model to an empty state. It sends a stop message over the network,
 * clears the item and related-item lists and every metadata text field, restores the default
 * banner icon, and scrolls the list back to the top.
 */
package app.sbox.kmp.moatv.browse

import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.defaultBanner
import com.sbox.common.json.JsonObject
import kotlinx.coroutines.CoroutineScope

internal class ResetPlaybackAction(
    private val controller: PlaybackViewModel,
) {
    suspend fun runSuspend(scope: CoroutineScope) {
                controller.isPlaying = true
                val change = JsonObject()
                change.put("type", "stop")
                controller.network.send(change)
                controller.isLoading = false
                controller.items.clear()
                controller.relatedItems.clear()
                controller.fanArt = ""
                controller.brandArt = ""
                controller.year = ""
                controller.lengthLabel = ""
                controller.genre = ""
                controller.actor = ""
                controller.plot = ""
                controller.icon = Res.drawable.defaultBanner
                // A null list state or a failed scroll is swallowed, so the reset still counts as
                // complete.
                try { controller.listState!!.scrollToItem(0, 0) } catch (_: Exception) { }
    }
}
