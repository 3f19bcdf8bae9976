/*
 * Lays out the search bar's icons in a row: a clear button that animates in only while the trimmed
 * filter text is non-empty, and a search button. Pressing search clears focus and copies the
 * filter text into the title. It runs onSearch only when that text differs from the last committed
 * statusText.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import app.sbox.kmp.moatv.browse.PlayerViewModel

class LiveTvSearchBarContent(
    private val viewModel: PlayerViewModel,
    private val focusManager: androidx.compose.ui.focus.FocusManager,
    private val onSearch: () -> Unit
) {
    
    @Composable
    fun render() {
        androidx.compose.foundation.layout.Row(
            verticalAlignment = Alignment.Top
        ) {
            AnimatedVisibility(
                visible = viewModel.filterText.trim().isNotEmpty()
            ) {
                ClearSearchButton(focusManager, viewModel).render(this)
            }
            
            IconButton(
                content = PlayerLambdas.searchIconLambda,
                onClick = {
                    clearAndSearch(focusManager, viewModel, onSearch)
                }
            )
        }
    }
    
    private fun clearAndSearch(
        focusManager: androidx.compose.ui.focus.FocusManager,
        model: PlayerViewModel,
        action: () -> Unit
    ) {
        focusManager.clearFocus()
        model.title = model.filterText
        // The comparison is exact, so filter "news " against status "news" counts as a change and
        // triggers a new search.
        if (model.filterText != model.statusText) {
            model.statusText = model.filterText
            action()
        }
    }
}
