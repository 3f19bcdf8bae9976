/*
 * Renders one paged grid cell as a card chosen for its JSON item. When the card is activated, it
 * opens that item through the browse view model, along with the navigation controller.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.paging.compose.LazyPagingItems
import app.sbox.kmp.moatv.browse.ContentBrowseViewModel
import app.sbox.kmp.moatv.card.CardPresenterSelector
import com.sbox.common.json.JsonObject

class SubBrowserGridItemContent(
    private val pagingItems: LazyPagingItems<JsonObject>,
    private val handler: ContentBrowseViewModel,
    private val navController: NavHostController,
) {


    @Composable
    fun renderItem(scope: LazyGridItemScope, i: Int) {
        with(scope) {
            // Reading LazyPagingItems at i also tells the pager that this position was accessed,
            // which may load more pages. The item must already be loaded here.
            val item = pagingItems[i]!!
            CardPresenterSelector(item) {
                openItem(handler, navController, pagingItems, i)
            }
        }
    }

    private fun openItem(
        handler: ContentBrowseViewModel,
        navController: NavHostController,
        items: LazyPagingItems<JsonObject>,
        i: Int,
    ) {
        handler.openItem(navController, items[i]!!)
    }
}
