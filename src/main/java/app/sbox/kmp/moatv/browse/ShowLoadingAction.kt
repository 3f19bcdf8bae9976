/*
 * Sets the player view model's loading flag to true.
 */
package app.sbox.kmp.moatv.browse

import kotlinx.coroutines.CoroutineScope

class ShowLoadingAction(private val owner: VideoPlayerViewModel) {
    suspend fun execute(scope: CoroutineScope) {
        owner.loading = true
    }
}
