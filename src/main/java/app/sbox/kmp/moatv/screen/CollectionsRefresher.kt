/*
 * Collapses an expanded detail view and refills the detail items from the detail item's
 * "collections" array. Each collection gets a new FlowState under "pagingInfo" and is passed to
 * launchOnIo, then the layout switches to rows. With no collections, the item itself goes to
 * launchOnMain. The menu-open flag stays true while the list is rebuilt.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import app.sbox.kmp.moatv.browse.ContentBrowseViewModel
import app.sbox.kmp.moatv.browse.ContentLayoutMode
import app.sbox.kmp.moatv.model.FlowState
import com.sbox.common.json.JsonObject
import kotlinx.coroutines.CoroutineScope

/**
 * Reloads the collections of the detail item.
 */
internal class CollectionsRefresher(
    private val viewModel: ContentBrowseViewModel,
) {
    suspend fun refreshCollections(scope: CoroutineScope) {
        val detailItem = viewModel.getDetailItem()
        if (detailItem.isEmpty()) return
        // Runs only for a non-empty detail item in the expanded state; otherwise nothing changes.
        if (!viewModel.isExpanded()) return

        viewModel.setExpanded(false)
        viewModel.setMenuOpen(true)
        viewModel.setRowListState(LazyListState())
        viewModel.setGridListState(LazyGridState())
        val item = viewModel.getDetailItem()
        viewModel.getDetailItems().clear()

        // A missing key or a value that is not an ArrayList gives an empty list, which takes the
        // launchOnMain branch.
        val collections = item["collections"].value() as? ArrayList<JsonObject> ?: ArrayList()

        when {
            collections.isNotEmpty() -> {
                for (collection in collections) {
                    collection.set("pagingInfo", FlowState())
                    viewModel.getDetailItems().add(collection)
                    viewModel.launchOnIo(collection)
                }
                viewModel.setLayoutMode(ContentLayoutMode.ROW)
            }
            else -> {
                viewModel.launchOnMain(item)
            }
        }

        viewModel.setMenuOpen(false)
    }
}
