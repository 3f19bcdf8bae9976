/*
 * Resets the search when the animated clear button is tapped: it drops focus, then empties both
 * the shared text state and the view model's keyword.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import app.sbox.kmp.moatv.browse.SearchViewModel

internal class ClearButtonContent(
    private val focusManager: FocusManager,
    private val viewModel: SearchViewModel,
    private val searchText: MutableState<String>
) : @Composable (AnimatedVisibilityScope) -> Unit {

    @Composable
    override fun invoke(receiver: AnimatedVisibilityScope) {
        IconButton(
            content = SearchComposables.clearIcon,
            onClick = { clearSearch() }
        )
    }

    /**
     * Blanking the text state also hides this button, because the search bar shows it only while
     * the trimmed text is non-empty.
     */
    private fun clearSearch() {
        focusManager.clearFocus()
        searchText.value = ""
        viewModel.keyword = ""
    }
}
