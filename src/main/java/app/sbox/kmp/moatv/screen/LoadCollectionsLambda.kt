/*
 * Rebuilds the browse content for the focused item: it resets the list and grid scroll states,
 * then loads either each of the item's collections as its own row or the item itself, with
 * isVisible raised meanwhile.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import app.sbox.kmp.moatv.browse.BrowseViewModel
import app.sbox.kmp.moatv.browse.LayoutMode
import app.sbox.kmp.moatv.model.FlowState
import com.sbox.common.json.JsonObject
import kotlinx.coroutines.CoroutineScope

internal class LoadCollectionsLambda(private val viewModel: BrowseViewModel) {
    suspend operator fun CoroutineScope.invoke() {
        // isLoaded is cleared at once, so further calls do nothing until other code sets it again.
        if (!viewModel.focusedItem.isEmpty() && viewModel.isLoaded) {
            viewModel.isLoaded = false
            viewModel.isVisible = true
            viewModel.listState = LazyListState()
            viewModel.gridState = LazyGridState()
            val focusedItem = viewModel.focusedItem
            viewModel.focusedItems.clear()
            val collections = focusedItem["collections"].value() as? ArrayList<*> ?: ArrayList<JsonObject>()
            // Each collection becomes its own row; without collections the item itself is shown
            if (collections.isNotEmpty()) {
                for (item in collections) {
                    val collection = item as JsonObject
                    // Each collection gets a fresh FlowState under pagingInfo before loading; for
                    // example, 3 collections yield 3 rows and 3 processOnIo calls.
                    collection.put("pagingInfo", FlowState())
                    viewModel.focusedItems.add(collection)
                    viewModel.processOnIo(collection)
                }
                viewModel.layout = LayoutMode.ROW
            } else {
                viewModel.processOnMain(focusedItem)
            }
            viewModel.isVisible = false
        }
    }
}
