/*
 * Loads an addon's record for a URL and lays it out in the browse view model. The addon is found
 * by "addonId", and its record is fetched on the IO dispatcher while isVisible is true. A "grid"
 * viewType fills params and switches to grid layout. Otherwise genres go into items, or
 * collections or the list go into focusedItems, and the layout becomes rows. Each path after the
 * fetch starts ends with isVisible false, and errors are swallowed.
 */
package app.sbox.kmp.moatv.browse

import app.sbox.kmp.moatv.channels.MenuRepository
import app.sbox.kmp.moatv.model.FlowState
import app.sbox.kmp.moatv.playback.PageViewModel
import com.sbox.common.json.JsonObject
import com.sbox.common.utils.CardDimensions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

internal class LoadAddonContent(
    private val params: JsonObject,
    private val state: BrowseViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // A missing id, or an addon that is not a PageViewModel, ends the call before the
            // loading flag is set.
            val addon = MenuRepository.getInstance().getAddons()[params.get("addonId").asStringOrNull()] as? PageViewModel
                ?: return
            
            state.isVisible = true
            // Awaiting right away only moves the fetch onto IO. A missing url is passed as an
            // empty string.
            val deferredValue = scope.async(Dispatchers.IO) { addon.fetchRecord(params.get("url").asString("")) }
            val value = deferredValue.await()
            state.isVisible = false

            val viewType = value.get("viewType").asString("").lowercase()
            if (viewType == "grid") {
                try {
                    // The old list is removed first, so an empty grid result leaves params without
                    // one.
                    params.remove("list")
                    val childes = value.get("list").value() as? ArrayList<JsonObject> ?: arrayListOf()
                    if (childes.isNotEmpty()) {
                        params.put("pagingInfo", FlowState())
                        params.put("list", childes)
                        // A failed nextPage lookup is ignored, so the grid still loads.
                        try { params.put("nextPage", value.get("nextPage").asStringOrNull()) } catch (e: Exception) { }
                        val cardType = value.get("cardType").asString("").lowercase()
                        // Example: "POSTER" lowercases to "poster" and takes posterWidth, and
                        // "long_banner" gets 0.0. Any other value, including an empty one, uses
                        // channelWidth.
                        val size = when (cardType) { "poster" -> CardDimensions.posterWidth; "long_banner" -> 0.0; else -> CardDimensions.channelWidth }
                        params.put("minWidth", size)
                        // The same params object becomes the pending item and is processed before
                        // the layout switches to grid.
                        state.pendingItem = params
                        state.processOnIo(params)
                        state.layout = LayoutMode.GRID
                    }
                } catch (e: Exception) { }
                
                state.isVisible = false
                return
            }
            
            // Genres Row
            var list = arrayListOf<JsonObject>()
            var autoSelect = true
            try {
                autoSelect = value.get("autoSelGenre").asBoolean(true)
                list = value.get("genres").value() as? ArrayList<JsonObject> ?: arrayListOf()
                if (list.isNotEmpty()) {
                    withContext(Dispatchers.Main) {
                        list = value.get("genres").value() as? ArrayList<JsonObject> ?: arrayListOf()
                        list.forEach {
                            it.set("pagingInfo", FlowState())
                            state.items.add(it)
                        }

                        if (autoSelect) {
                            state.isLoaded = true
                            // Index 0 is safe because genres were just added to items.
                            state.focusedItem = state.items[0]
                        }
                    }
                }
            } catch (e: Exception) {
                state.isVisible = false
                return
            }

            try {
                // Genres were added and the first one selected; collections are skipped.
                if (list.isNotEmpty() && autoSelect) {
                    state.isVisible = false
                    return
                }

                // Genres without auto-select fall through to here. Collections are used first, and
                // the plain list only when there are no collections.
                list = value.get("collections").value() as? ArrayList<JsonObject> ?: arrayListOf()

                if (list.isEmpty()) {
                    list = value.get("list").value() as? ArrayList<JsonObject> ?: arrayListOf()
                }
                
                withContext(Dispatchers.Main) {
                    list.forEach {
                        it.set("pagingInfo", FlowState())
                        state.focusedItems.add(it)
                        // Each entry gets its own FlowState before it is handed to processOnIo.
                        state.processOnIo(it)
                    }
                }

            } catch (e: Exception) {
                state.isVisible = false
                return
            }

            
            // The auto-select genre path returned earlier and never reaches this row layout.
            try { state.layout = LayoutMode.ROW } catch (e: Exception) { }
            state.isVisible = false
        } catch (e: Exception) {
            state.isVisible = false
        }
    }
}
