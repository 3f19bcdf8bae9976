package app.sbox.kmp.moatv.browse

import com.sbox.common.json.JsonObject

/**
 * Instance wrapper over the static shared item; every instance sees one value.
 */
class ContentBrowseViewModelCompanion {
    fun getSharedItem(): JsonObject = ContentBrowseViewModel.getSharedItem()
    fun setSharedItem(item: JsonObject) { ContentBrowseViewModel.setSharedItem(item) }
}
