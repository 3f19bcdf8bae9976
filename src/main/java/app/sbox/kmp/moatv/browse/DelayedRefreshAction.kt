/*
 * Waits three seconds in the calling coroutine, then refreshes the player view model.
 */
package app.sbox.kmp.moatv.browse

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class DelayedRefreshAction(private val owner: VideoPlayerViewModel) {
    suspend fun execute(scope: CoroutineScope) {
        delay(3000)
        owner.refresh()
    }
}
