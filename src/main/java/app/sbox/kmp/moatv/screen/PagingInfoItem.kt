/*
 * Renders one row of paged items for a JSON entry. The entry's FlowState is cached inside that
 * entry, so later recompositions read back the same paging source. The collected items are then
 * passed to ScrollableRowItems.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.paging.compose.collectAsLazyPagingItems
import app.sbox.kmp.moatv.browse.BrowseViewModel
import app.sbox.kmp.moatv.model.FlowState
import com.sbox.common.json.JsonObject

class PagingInfoItem(
    private val item: JsonObject,
    private val navController: NavHostController,
    private val model: BrowseViewModel,
) {

    @Composable
    fun LazyItemScope.RenderPagingItem() {
        // Any exception while reading or casting pagingInfo falls back to a new FlowState, which
        // is stored under that key for the next call.
        val flowState: FlowState = try {
            item.get("pagingInfo").value() as FlowState
        } catch (_: Exception) {
            FlowState().also {
                item.put("pagingInfo", it)
            }
        }
        val items = flowState.getFlowState().value.collectAsLazyPagingItems()
        ScrollableRowItems(navController, model, item, items)
    }
}
