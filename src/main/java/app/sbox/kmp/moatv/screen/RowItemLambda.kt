/*
 * Shows one of the view model's items as a card. Picking it sends only that item and the
 * navigation controller to the action handler, with no surrounding list.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import app.sbox.kmp.moatv.browse.PlaybackViewModel
import app.sbox.kmp.moatv.card.CardPresenterSelector
import com.sbox.common.json.JsonObject

class RowItemLambda(
    private val viewModel: PlaybackViewModel,
    private val navController: NavHostController,
) {
    fun selectItem(index: Int) {
        // getItems casts every item to JsonObject on each call. One element that is not a record
        // makes it throw, whichever index is asked for.
        val item = viewModel.getItems()[index]
        viewModel.handleAction(navController, item)
    }

    @Composable
    fun RowItemContent(scope: LazyItemScope, index: Int) {
        val item = viewModel.getItems()[index]
        CardPresenterSelector(item) {
            selectItem(index)
        }
    }
}

// The details rows hold the items as records.
private fun PlaybackViewModel.getItems(): List<JsonObject> = items.map { it as JsonObject }
