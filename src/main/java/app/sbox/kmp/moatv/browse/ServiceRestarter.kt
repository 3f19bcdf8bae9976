/*
 * Calls fetchWatching on the shared MenuRepository instance and returns its result.
 */
package app.sbox.kmp.moatv.browse

import app.sbox.kmp.moatv.channels.MenuRepository
import kotlinx.coroutines.CoroutineScope

class ServiceRestarter {
    suspend fun run(scope: CoroutineScope) = MenuRepository.getInstance().fetchWatching()
}
