/*
 * Renders one entry of a paged search list as a card. On click it logs the item as JSON and asks
 * the SearchViewModel to open it through the navigation controller. The click handler reads the
 * item again from the same paging list by index when the click happens.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.paging.compose.LazyPagingItems
import app.sbox.kmp.moatv.browse.SearchViewModel
import app.sbox.kmp.moatv.card.CardPresenterSelector
import com.sbox.common.json.JsonObject
import com.sbox.common.ui.AutoScrollState
import io.github.aakira.napier.Napier

internal class PagedItemContent(
    private val items: LazyPagingItems<JsonObject>,
    private val autoScrollState: AutoScrollState,
    private val viewModel: SearchViewModel,
    private val navController: NavHostController
) {
    @Composable
    fun PagedItem(scope: LazyItemScope, index: Int) {
        // LazyPagingItems returns null for a placeholder that has not loaded yet, and the !!
        // assertion throws in that case.
        val item = items[index]!!
        // hasNextRow is false while auto-scroll is running.
        val isFocusable = !autoScrollState.isAutoScroll
        CardPresenterSelector(
            data = item,
            hasNextRow = isFocusable,
            onClick = {
                logAndSelect(items, index, viewModel, navController)
            }
        )
    }

    private fun logAndSelect(
        items: LazyPagingItems<JsonObject>,
        index: Int,
        viewModel: SearchViewModel,
        navController: NavHostController
    ) {
        Napier.d("<<<< Run Clienk = ${items[index]!!.toJsonString()} >>>>", tag = "@dev")
        viewModel.openItem(navController, items[index]!!)
    }
}
