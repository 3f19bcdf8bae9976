package app.sbox.kmp.moatv.vod

import kotlinx.coroutines.CoroutineScope

/**
 * Marks the owning source as ready when launched in a scope.
 */
internal class StartAction(private val owner: VodSource) {
    /**
     * Sets the owner ready on every call, whatever its current state.
     */
    suspend fun runWithScope(scope: CoroutineScope) {
        owner.setReady(true)
    }
}
