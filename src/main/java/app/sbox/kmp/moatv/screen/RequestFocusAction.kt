/*
 * Requests focus through the view model's codeFocusRequester, and invoking the object runs
 * runSuspend directly.
 */
package app.sbox.kmp.moatv.screen

import app.sbox.kmp.moatv.browse.ProfilesViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * 请求输入框获取焦点
 */
class RequestFocusAction(
    private val viewModel: ProfilesViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) = runSuspend(scope)

    suspend fun runSuspend(scope: CoroutineScope) {
        viewModel.codeFocusRequester.requestFocus()
    }
}
