/*
 * Resets all browse state and reloads the current item, either as rows of its collections or by
 * handing it to launchOnMain. An empty current item is replaced with the shared item and the
 * method returns, so loading waits for a later call. The reset runs only while the collapsed flag
 * is set, and clearing that flag makes repeat calls do nothing until it is set again.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import app.sbox.kmp.moatv.browse.ContentBrowseViewModel
import app.sbox.kmp.moatv.browse.ContentLayoutMode
import app.sbox.kmp.moatv.model.FlowState
import com.sbox.common.json.JsonObject
import com.sbox.common.json.copy
import com.sbox.common.storage.ConfigStore
import kotlinx.coroutines.CoroutineScope

/**
 * Resets the browse state and reloads the content of the current item.
 * "home" items show their collections as rows.
 */
internal class HomeContentLoader(
    private val viewModel: ContentBrowseViewModel,
) {
    suspend fun loadHome(scope: CoroutineScope) {
        val currentItem = viewModel.getCurrentItem()

        if (currentItem.isEmpty()) {
            viewModel.setCurrentItem(ContentBrowseViewModel.getSharedItem())
            return
        }

        if (!viewModel.isCollapsed()) return

        viewModel.setCollapsed(false)
        viewModel.setLayoutMode(ContentLayoutMode.NONE)
        viewModel.getDetailItems().clear()
        viewModel.getItems().clear()
        viewModel.setDetailItem(JsonObject())
        viewModel.setPlayingItem(JsonObject())
        viewModel.setRowItems(null)
        viewModel.setGridItems(null)
        viewModel.setRowListState(LazyListState())
        viewModel.setGridListState(LazyGridState())
        viewModel.setMenuOpen(false)

        val item = viewModel.getCurrentItem()
        // Type matching ignores case, so "Home" or "HOME" also takes the rows branch; any other or
        // missing type goes to launchOnMain.
        val itemType = item["type"].asString("").lowercase()

        if (itemType == "home") {
            try {
                val collections = item["collections"].value() as? ArrayList<JsonObject> ?: ArrayList()
                for (collection in collections) {
                    try {
                        val collectionItem = collection.copy()
                        val isAdult = collection["isAdult"].asBoolean(false)
                        // Adult collections are left out unless ConfigStore allows them; skipped
                        // ones get no paging state and no load.
                        if (isAdult && !ConfigStore.isAdultAllowed()) continue

                        collectionItem.put("pagingInfo", FlowState())
                        viewModel.getDetailItems().add(collectionItem)

                        viewModel.launchOnIo(collectionItem)
                    } catch (e: Exception) {
                        // a collection that fails is skipped
                    }
                }
                // Row layout is set even when every collection was skipped or failed, which leaves
                // an empty row list.
                viewModel.setLayoutMode(ContentLayoutMode.ROW)
            } catch (e: Exception) {
                // failures leave the layout mode unchanged
            }
        } else {
            try {
                viewModel.launchOnMain(item)
            } catch (e: Exception) {
                // failures are ignored
            }
        }
    }
}
