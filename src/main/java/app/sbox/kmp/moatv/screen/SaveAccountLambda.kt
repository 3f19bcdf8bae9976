/*
 * Passes the splash view model's built screen parameters to sendWatching on the shared
 * MenuRepository instance.
 */
package app.sbox.kmp.moatv.screen

import app.sbox.kmp.moatv.browse.SplashViewModel
import app.sbox.kmp.moatv.channels.MenuRepository
import kotlinx.coroutines.CoroutineScope

internal class SaveAccountLambda(
    private val viewModel: SplashViewModel
) {
    suspend fun invokeInScope(scope: CoroutineScope) {
        MenuRepository.getInstance().sendWatching(viewModel.buildScreenParams())
    }
}
