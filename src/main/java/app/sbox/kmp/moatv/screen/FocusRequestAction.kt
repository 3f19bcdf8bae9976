/*
 * Moves input focus to the owner's focus requester when run from a coroutine.
 */
package app.sbox.kmp.moatv.screen

import app.sbox.kmp.moatv.browse.SplashViewModel
import kotlinx.coroutines.CoroutineScope

class FocusRequestAction(private val owner: SplashViewModel) {
    suspend fun runInScope(scope: CoroutineScope) {
        owner.getFocusRequester().requestFocus()
    }
}
