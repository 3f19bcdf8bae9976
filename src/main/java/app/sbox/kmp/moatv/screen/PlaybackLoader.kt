/*
 * Starts playback of the current media. If no media is set, it takes the shared vod object and
 * marks a reset as pending. Only while a reset is pending does it report watching, show the title
 * and play the stream.
 */
package app.sbox.kmp.moatv.screen

import app.sbox.kmp.moatv.browse.CastPlayerViewModel
import app.sbox.kmp.moatv.channels.MenuRepository
import com.sbox.common.ui.MediaTitleHolder
import kotlinx.coroutines.CoroutineScope

class PlaybackLoader(private val playerState: CastPlayerViewModel) {

    suspend fun runWithScope(scope: CoroutineScope) {
        if (playerState.mediaInfo.isEmpty()) {
            try {
                val vodChild = CastPlayerViewModel.sharedParams.get("vod")
                val vodJson = vodChild.asObject()
                playerState.isPendingReset = true
                playerState.mediaInfo = vodJson
            } catch (e: Exception) {
                return
            }
        }

        if (!playerState.isPendingReset) return

        val repo = MenuRepository.getInstance()
        val params = playerState.buildPlayerParams()
        repo.sendWatching(params)

        MediaTitleHolder.reset()
        // Prefer the "name" field and fall back to "title" when it is blank
        MediaTitleHolder.showTitle(try {
            val name = playerState.mediaInfo.get("name").asString("")
            name.ifBlank { playerState.mediaInfo.get("title").asString("") }
        } catch (e: Exception) { "" })

        // The flag is cleared before playStream, so a later run without new media returns early.
        playerState.isPendingReset = false
        playerState.playStream(playerState.mediaInfo)
    }
}
