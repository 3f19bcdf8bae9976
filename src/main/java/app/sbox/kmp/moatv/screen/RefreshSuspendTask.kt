/*
 * Builds the screen info from the profiles view model and passes it to sendWatching on the shared
 * MenuRepository instance. Invoking the object runs runSuspend.
 */
package app.sbox.kmp.moatv.screen

import app.sbox.kmp.moatv.browse.ProfilesViewModel
import app.sbox.kmp.moatv.channels.MenuRepository
import kotlinx.coroutines.CoroutineScope

/**
 * 将 ProfilesViewModel 生成的参数发送给 MenuRepository
 */
class RefreshSuspendTask(
    private val viewModel: ProfilesViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) = runSuspend(scope)

    suspend fun runSuspend(scope: CoroutineScope) {
        MenuRepository.getInstance().sendWatching(viewModel.screenInfo())
    }
}
