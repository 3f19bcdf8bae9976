/*
 * Decides whether startup may continue. When home info sets hasMainLive, the result is whatever
 * loadChannels(true) returns; otherwise the result is simply true.
 */
package app.sbox.kmp.moatv.screen

import app.sbox.kmp.moatv.channels.ChannelDataManager
import app.sbox.kmp.moatv.channels.MenuRepository

internal class HasMainLiveCheck {
    suspend operator fun invoke():Boolean {
        return if (MenuRepository.getInstance().getHomeInfo().get("hasMainLive").asBoolean(false)) {
            ChannelDataManager.getInstance().loadChannels(true)
        } else {
            return true
        }
    }
}
