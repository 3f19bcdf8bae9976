/*
 * Prepares a TvArchiveViewModel for display by seeding empty params from the shared copy, or by
 * running a reload that was flagged earlier.
 */
package app.sbox.kmp.moatv.screen

import app.sbox.kmp.moatv.browse.TvArchiveViewModel
import kotlinx.coroutines.CoroutineScope

internal class ContentStateSync(
    private val contentState: TvArchiveViewModel,
) {
    // Empty params are reset; otherwise a pending reload is run once
    suspend fun runOnScope(scope: CoroutineScope) {
        if (contentState.params.isEmpty()) {
            contentState.params = TvArchiveViewModel.sharedParams
            return
        }
        if (contentState.scrollPending) {
            // The flag is cleared before load, so repeated calls reload only once per time the
            // flag is set.
            contentState.scrollPending = false
            contentState.load(contentState.params)
        }
    }
}
