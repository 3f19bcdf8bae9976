/*
 * Shows one entry of a shared list as a card. Picking the card sends that entry, the whole list
 * and the navigation controller to the view model.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import app.sbox.kmp.moatv.browse.PlaybackViewModel
import app.sbox.kmp.moatv.card.CardPresenterSelector
import com.sbox.common.json.JsonObject

class ListItemLambda(
    private val items: ArrayList<*>,
    private val viewModel: PlaybackViewModel,
    private val navController: NavHostController,
) {
    fun openListItem(index: Int) {
        // Every element must be a JsonObject, or this cast throws.
        val item = items[index] as JsonObject
        viewModel.handleAction(navController, item, items)
    }

    @Composable
    fun ListItemContent(scope: LazyItemScope, index: Int) {
        val item = items[index] as JsonObject
        CardPresenterSelector(item) {
            openListItem(index)
        }
    }
}
