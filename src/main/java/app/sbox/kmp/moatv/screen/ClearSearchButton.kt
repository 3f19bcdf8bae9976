/*
 * Renders an icon button that, when pressed, drops focus and empties the view model's filter text
 * and title.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import app.sbox.kmp.moatv.browse.PlayerViewModel

class ClearSearchButton(
    private val focusManager: androidx.compose.ui.focus.FocusManager,
    private val viewModel: PlayerViewModel
) {
    
    @Composable
    fun render(scope: AnimatedVisibilityScope) {
        IconButton(
            content = PlayerLambdas.clearIconLambda,
            onClick = {
                clearSearch(focusManager, viewModel)
            }
        )
    }
    
    /**
     * statusText is left unchanged, so the next search in LiveTvSearchBarContent still compares
     * against the last committed text.
     */
    private fun clearSearch(focusManager: androidx.compose.ui.focus.FocusManager, model: PlayerViewModel) {
        focusManager.clearFocus()
        model.filterText = ""
        model.title = ""
    }
}
