/*
 * Renders one card of a paged row and hands the clicked item to the view model for navigation; the
 * class just bundles what the render function and click handler need.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.paging.compose.LazyPagingItems
import app.sbox.kmp.moatv.browse.BrowseViewModel
import app.sbox.kmp.moatv.card.CardPresenterSelector
import com.sbox.common.json.JsonObject
import com.sbox.common.ui.AutoScrollState
import io.github.aakira.napier.Napier

internal class ScrollableRowItemLambda(
   val items: LazyPagingItems<JsonObject>,
   val autoScrollState: AutoScrollState,
   val viewModel: BrowseViewModel,
   val navController: NavHostController,
)

/**
 * Card for one item of a scrollable row; opens the item when clicked.
 */
@Composable
internal fun ScrollableRowItemLambda.renderItem(
   innerPadding: LazyItemScope, index: Int
) {
   /**
    * A null entry, such as a paging placeholder, throws here; hasNextRow is false while
    * auto-scroll runs.
    */
   val item = items[index]!!
   CardPresenterSelector(
       data = item, hasNextRow = !autoScrollState.isAutoScroll, onClick = {
           onItemClick(items, index, viewModel, navController)
       })
}

private fun onItemClick(
   items: LazyPagingItems<JsonObject>,
   index: Int,
   viewModel: BrowseViewModel,
   navController: NavHostController
) {
   // The item is read again at click time and logged as JSON before navigating.
   val item = items[index]!!
   Napier.d("<<<< Run Clienk = ${item.toJsonString()} >>>>", null, "@appdev")
   viewModel.navigateToItem(navController, items[index]!!)
}
