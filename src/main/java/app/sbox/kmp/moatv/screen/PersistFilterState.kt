/*
 * Sends the search parameters built by the view model as the watching report through the shared
 * menu repository instance.
 */
package app.sbox.kmp.moatv.screen

import app.sbox.kmp.moatv.browse.SearchViewModel
import app.sbox.kmp.moatv.channels.MenuRepository
import kotlinx.coroutines.CoroutineScope

class PersistFilterState(
    private val viewModel: SearchViewModel,
) {
    suspend fun runPersist(scope: CoroutineScope) {
        val repo = MenuRepository.getInstance()
        repo.sendWatching(viewModel.buildSearchParams())
    }
}
