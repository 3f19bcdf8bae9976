/*
 * Renders one row of paged items from the "pagingInfo" FlowState stored in the row's JSON. It
 * collects that state's current flow as lazy paging items and passes them to renderRowItems.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import app.sbox.kmp.moatv.browse.SearchViewModel
import app.sbox.kmp.moatv.model.FlowState
import androidx.paging.compose.collectAsLazyPagingItems
import com.sbox.common.json.JsonObject

internal class RowItemsContent(
    private val json: JsonObject,
    private val navController: NavHostController,
    private val viewModel: SearchViewModel
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) {
        val pagingData = try {
            json.get("pagingInfo").value() as FlowState
        } catch (e: Exception) {
            FlowState().also { json.put("pagingInfo", it) }
        }
        // This collects whichever flow the FlowState holds during this composition.
        val lazyItems = pagingData.getFlowState().value.collectAsLazyPagingItems()
        renderRowItems(navController, viewModel, json, lazyItems)
    }
}
