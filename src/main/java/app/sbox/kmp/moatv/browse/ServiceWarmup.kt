/*
 * Runs fetchWatching on the MenuRepository singleton and returns whatever that call yields.
 */
package app.sbox.kmp.moatv.browse

import app.sbox.kmp.moatv.channels.MenuRepository
import kotlinx.coroutines.CoroutineScope

class ServiceWarmup {
    suspend fun run(scope: CoroutineScope) = MenuRepository.getInstance().fetchWatching()
}
