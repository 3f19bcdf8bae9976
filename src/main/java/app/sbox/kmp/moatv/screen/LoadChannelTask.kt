package app.sbox.kmp.moatv.screen

import app.sbox.kmp.moatv.browse.PlayerViewModel
import app.sbox.kmp.moatv.channels.ChannelDataManager
import app.sbox.kmp.moatv.channels.MenuRepository
import com.sbox.common.json.JsonObject
import com.sbox.common.ui.MediaTitleHolder

/**
 * Loads the current channel from [ChannelDataManager] when none is set,
 * notifies [MenuRepository], shows the channel's title and starts playback.
 */
class LoadChannelTask(private val owner: PlayerViewModel) {

    suspend fun runLoadChannel() {
        // An existing item is kept and only re-announced below.
        if (owner.currentItem.isEmpty()) {
            // If even the fallback fails, the method returns before notifying MenuRepository.
            try {
                val id = PlayerViewModel.lastSelected.get("chId").asString("")
                val item: JsonObject = try {
                    // The !! turns a missing id into an exception, which leads to the first-entry
                    // fallback.
                    ChannelDataManager.getInstance().chData[id]!!
                } catch (e: Exception) {
                    // fall back to first entry
                    ChannelDataManager.getInstance().findFirstEntry()
                }
                owner.buffering = true
                owner.currentItem = item
            } catch (e: Exception) {
                // catch any errors reading from ChannelDataManager or setting the item
                return
            }
        }
        MenuRepository.getInstance().sendWatching(owner.buildPlaybackParams())
        // Only a freshly loaded item shows its title and starts playback.
        if (!owner.buffering) return
        MediaTitleHolder.reset()
        val title = try {
            val primary = owner.currentItem.get("name").asString("")
            if (primary.isBlank()) owner.currentItem.get("title").asString("") else primary
        } catch (e: Exception) {
            // If reading properties fails, use empty title
            ""
        }
        MediaTitleHolder.showTitle(title)
        // Cleared before startPlayback, so a repeat call only re-sends watching.
        owner.buffering = false
        owner.startPlayback(owner.currentItem)
    }
}
