/*
 * Sends the cast player view model's settings as the watching report through the shared menu
 * repository instance.
 */
package app.sbox.kmp.moatv.screen

import app.sbox.kmp.moatv.browse.CastPlayerViewModel
import app.sbox.kmp.moatv.channels.MenuRepository
import kotlinx.coroutines.CoroutineScope

class PersistCurrentState(
    private val owner: CastPlayerViewModel,
) {
    suspend fun runInScope(scope: CoroutineScope) {
        val menuRepo = MenuRepository.getInstance()
        menuRepo.sendWatching(owner.settings)
    }
}
