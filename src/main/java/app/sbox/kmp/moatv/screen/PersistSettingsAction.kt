/*
 * Builds screen arguments from the settings view model and sends them through the MenuRepository
 * instance's sendWatching.
 */
package app.sbox.kmp.moatv.screen

import app.sbox.kmp.moatv.browse.SettingsViewModel
import app.sbox.kmp.moatv.channels.MenuRepository
import kotlinx.coroutines.CoroutineScope

/**
 * Passes the view model's screen arguments to [MenuRepository.sendWatching].
 */
class PersistSettingsAction(private val viewModel: SettingsViewModel) {
    suspend fun runSuspend(scope: CoroutineScope) {
        val repo = MenuRepository.getInstance()
        // The arguments are built at call time, so they reflect the view model's current state.
        val screenArgs = viewModel.buildScreenArgs()
        repo.sendWatching(screenArgs)
    }
}
