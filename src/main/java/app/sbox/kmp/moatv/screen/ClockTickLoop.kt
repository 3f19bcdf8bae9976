/*
 * Stamps owner.lastUpdateMs with the current epoch milliseconds about once per second while the
 * given scope stays active.
 */
package app.sbox.kmp.moatv.screen

import app.sbox.kmp.moatv.browse.PlayerViewModel
import kotlin.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.yield

class ClockTickLoop(private val owner: PlayerViewModel) {

    suspend fun runTick(scope: CoroutineScope) {
        while (scope.isActive) {
            yield()
            // delay throws CancellationException if the calling coroutine is cancelled, which ends
            // the loop early.
            delay(1000)
            owner.lastUpdateMs = Clock.System.now().toEpochMilliseconds()
        }
    }
}
