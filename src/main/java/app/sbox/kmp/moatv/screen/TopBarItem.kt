/*
 * Draws one card of the browse top bar; on click, it expands the browse view model and marks that
 * card as the detail item.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.sbox.kmp.moatv.browse.ContentBrowseViewModel
import app.sbox.kmp.moatv.card.CardPresenterSelector
import com.sbox.common.json.JsonObject

internal class TopBarItem(
    private val archive: ContentBrowseViewModel,
) {
    @Composable
    fun renderItem(scope: LazyItemScope, index: Int) {
        // Every entry in archive.getItems() must be a JsonObject; any other element makes this cast
        // throw.
        val item = archive.getItems()[index] as JsonObject
        // The card equal to the current detail item is shown in landscape, so the selected card
        // gets a different layout from the others.
        val isDetail = archive.getDetailItem() == item
        CardPresenterSelector(
            data = item,
            isLandscape = isDetail,
            onClick = { selectItem(archive, item) },
        )
    }

    private companion object {
        private fun selectItem(
            archive: ContentBrowseViewModel,
            item: JsonObject,
        ) {
            archive.setExpanded(true)
            archive.setDetailItem(item)
        }
    }
}
