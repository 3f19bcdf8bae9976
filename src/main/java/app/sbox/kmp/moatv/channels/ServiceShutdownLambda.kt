/*
 * Resets the wrapped PageViewModel from a suspend call; an Exception from reset stops here, but an
 * Error still propagates to the caller.
 */
package app.sbox.kmp.moatv.channels

import app.sbox.kmp.moatv.playback.PageViewModel
import kotlinx.coroutines.CoroutineScope

class ServiceShutdownLambda(private val service: PageViewModel) {
    suspend fun runSuspend(scope: CoroutineScope) {
        // Failures while resetting are ignored.
        try {
            service.reset()
        } catch (e: Exception) {
        }
    }
}
