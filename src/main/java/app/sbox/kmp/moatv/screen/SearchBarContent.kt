/*
 * Lays out the trailing search-bar actions: an animated clear button, then a search button. Both
 * share the same text state, focus manager and view model. Submitting copies the text into the
 * keyword and runs onSearch only for a new query.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.focus.FocusManager
import app.sbox.kmp.moatv.browse.SearchViewModel

internal class SearchBarContent(
    private val focusManager: FocusManager,
    private val viewModel: SearchViewModel,
    private val onSearch: () -> Unit,
    private val searchText: MutableState<String>
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {
            AnimatedVisibility(
                visible = searchText.value.trim().isNotEmpty(),
                content = ClearButtonContent(focusManager, viewModel, searchText)
            )
            IconButton(
                content = SearchComposables.searchIcon,
                onClick = { submitSearch() }
            )
        }
    }

    /**
     * The keyword is updated on every submit. The recorded query is compared against the current
     * text, so submitting "cats" twice calls onSearch once, and "dogs" afterwards calls it again.
     */
    private fun submitSearch() {
        focusManager.clearFocus()
        viewModel.keyword = searchText.value
        // Only re-run the search when the query actually changed
        if (searchText.value != viewModel.secondaryQuery) {
            viewModel.secondaryQuery = searchText.value
            onSearch()
        }
    }
}
