/*
 * Draws one entry of a paged row as a card and opens that entry through the view model when the
 * card is clicked. drawItem reads the entry at index from the paging items, and the click handler
 * reads it again at click time before calling openItem with the nav controller. While auto-scroll
 * is active, the card is told there is no next row.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import androidx.paging.compose.LazyPagingItems
import app.sbox.kmp.moatv.browse.ContentBrowseViewModel
import app.sbox.kmp.moatv.card.CardPresenterSelector
import com.sbox.common.json.JsonObject
import com.sbox.common.ui.AutoScrollState
import io.github.aakira.napier.Napier

/**
 * Renders a single item within a scrollable row and opens it on click.
 */
internal class ScrollableRowItemRenderer(
    private val items: LazyPagingItems<JsonObject>,
    private val autoScrollState: AutoScrollState,
    private val viewModel: ContentBrowseViewModel,
    private val navController: NavHostController,
) {
    @Composable
    fun drawItem(scope: LazyItemScope, index: Int) {
        // The entry must already be loaded; a null placeholder at this index throws.
        val item = items[index]!!
        val onClickItem = remember(items, index, viewModel, navController) {
            { onItemClick(items, index, viewModel, navController) }
        }

        CardPresenterSelector(
            data = item,
            hasNextRow = !autoScrollState.isAutoScroll,
            onClick = onClickItem,
        )
    }

    private fun onItemClick(
        items: LazyPagingItems<JsonObject>,
        index: Int,
        viewModel: ContentBrowseViewModel,
        navController: NavHostController,
    ) {
        val currentItem = items[index]!!
        Napier.d("<<<< Run Clienk = ${currentItem.get("title")} >>>>", tag = "@jdoe")

        val newItem = items[index]!!
        viewModel.openItem(navController, newItem)
    }
}
