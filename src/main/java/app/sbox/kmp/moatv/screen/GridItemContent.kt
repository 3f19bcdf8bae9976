/*
 * Renders one paged grid entry by handing its JSON object to CardPresenterSelector together with a
 * click callback that sends the entry to BrowseViewModel.navigateToItem. The list, view model and
 * nav controller are held by the class, so Item needs only an index.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.paging.compose.LazyPagingItems
import app.sbox.kmp.moatv.browse.BrowseViewModel
import app.sbox.kmp.moatv.card.CardPresenterSelector
import com.sbox.common.json.JsonObject

// ============ ITEM RENDERING ============

class GridItemContent(
    private val items: LazyPagingItems<JsonObject>,
    private val viewModel: BrowseViewModel,
    private val navController: NavHostController,
) {
    @Composable
    fun LazyGridItemScope.Item(index: Int) {
        // The entry at this index must already be loaded, since a null placeholder makes the !!
        // throw.
        val item = items[index]!!

        CardPresenterSelector(item) {
            onItemClick(viewModel, navController, items, index)
        }
    }

    // Re-reads the item at click time and opens it
    private fun onItemClick(
        viewModel: BrowseViewModel,
        navController: NavHostController,
        items: LazyPagingItems<JsonObject>,
        index: Int,
    ) {
        viewModel.navigateToItem(navController, items[index]!!)
    }
}
