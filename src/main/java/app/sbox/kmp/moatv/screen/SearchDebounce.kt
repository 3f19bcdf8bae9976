package app.sbox.kmp.moatv.screen

import app.sbox.kmp.moatv.browse.PlayerViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class SearchDebounce(
    private val viewModel: PlayerViewModel,
    private val onCommit: () -> Unit
) {
    
    /**
     * Nothing happens while the trimmed title matches the status text; after the wait, status text
     * takes the filter text, not the title.
     */
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        // Trim before comparing against the status text, ignoring case.
        val trimmedTitle = viewModel.title.trim()
        if (!trimmedTitle.equals(viewModel.statusText, ignoreCase = true)) {
            // Debounce before committing.
            delay(750)
            // Notify.
            onCommit()
            // Store the trimmed filter text as the status text.
            viewModel.statusText = viewModel.filterText.trim()
        }
    }
}
