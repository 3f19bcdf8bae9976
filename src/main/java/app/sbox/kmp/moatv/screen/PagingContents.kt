/*
 * Renders a paged row inside a lazy list. The paging state kept under "pagingInfo" in the shared
 * params supplies a flow to collectAsLazyPagingItems, and PagingRowItems draws the result with the
 * navigation controller and browse view model.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.paging.compose.collectAsLazyPagingItems
import app.sbox.kmp.moatv.browse.ContentBrowseViewModel
import app.sbox.kmp.moatv.model.FlowState
import com.sbox.common.json.JsonObject

internal class PagingContents(
    private val params: JsonObject,
    private val navController: NavHostController,
    private val archive: ContentBrowseViewModel,
) {
    @Composable
    fun renderPagingContents(scope: LazyItemScope) {
        // A missing or mistyped paging state is replaced by a new one that is stored back
        val pagingInfo = try {
            val value = params.get("pagingInfo").value()
            require(value is FlowState) { "Value is not of type ${FlowState::class.simpleName}: $value" }
            value
        } catch (e: Exception) {
            // Storing the new FlowState means later recompositions read this same object instead
            // of building a fresh one each time.
            FlowState().also {
                params.set("pagingInfo", it)
            }
        }
        val items = pagingInfo.getFlowState().value.collectAsLazyPagingItems()
        PagingRowItems(navController, archive, params, items)
    }
}
