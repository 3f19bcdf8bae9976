/*
 * Each runRefresh call forwards owner.settings unchanged to MenuRepository's shared instance
 * through sendWatching, the call that LoadChannelTask feeds with buildPlaybackParams.
 */
package app.sbox.kmp.moatv.screen

import app.sbox.kmp.moatv.browse.PlayerViewModel
import app.sbox.kmp.moatv.channels.MenuRepository

/**
 * Sends the current settings through [MenuRepository].
 */
internal class RefreshDataTask(private val owner: PlayerViewModel) {

    suspend fun runRefresh() {
        MenuRepository.getInstance().sendWatching(owner.settings)
    }
}
