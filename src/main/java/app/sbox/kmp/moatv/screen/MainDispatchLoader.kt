/*
 * On the main dispatcher, this either picks the first pinned menu entry as the current item when
 * none is set, or reports the current screen and, on first load only, resets the browse model and
 * rebuilds its rows. A home item turns each of its collections into a row. A group item becomes a
 * leading folder row plus one folder row per cast or YouTube collection. Each row gets fresh
 * paging state, is added to focusedItems and is passed to processOnIo; any other type goes to
 * processOnMain. Failures are caught per entry, so one bad collection usually drops only itself.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import app.sbox.kmp.moatv.browse.BrowseViewModel
import app.sbox.kmp.moatv.browse.LayoutMode
import app.sbox.kmp.moatv.channels.MenuRepository
import app.sbox.kmp.moatv.model.FlowState
import com.sbox.common.json.JsonObject
import com.sbox.common.json.deepCopy
import com.sbox.common.storage.ConfigStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MainDispatchLoader(
    private val model: BrowseViewModel,
    private val defaultTitle: String,
) {
    suspend fun launchOnMain(scope: CoroutineScope) {
        // The whole body runs on Dispatchers.Main, so every model change below happens there.
        withContext(Dispatchers.Main) {
            if (model.currentItem.isEmpty()) {
                // Nothing selected yet: fall back to the first menu entry.
                val menu = (MenuRepository.getInstance().getPinData()["menu"].value() as? ArrayList<*>) ?: ArrayList<Any>()
                // An empty menu makes menu[0] throw, and a non-object entry fails the cast; either
                // is caught, leaving currentItem empty and sending no screen report on this call.
                try {
                    model.currentItem = menu[0] as JsonObject
                } catch (e: Exception) {}
            } else {
                val menuRepo = MenuRepository.getInstance()
                // The report is sent on every call that has a current item, whether or not this is
                // the first load.
                menuRepo.sendWatching(model.buildScreenInfo())
                if (model.isFirstLoad) {
                    // The flag is cleared before rebuilding, so later calls only report the screen
                    // and leave the rows untouched.
                    model.isFirstLoad = false
                    // Selections, row data and scroll states are reset before any rows are
                    // rebuilt, and the layout stays NONE until a branch sets ROW.
                    model.layout = LayoutMode.NONE
                    model.focusedItems.clear()
                    model.items.clear()
                    model.focusedItem = JsonObject()
                    model.pendingItem = JsonObject()
                    model.rowStates = null
                    model.gridStates = null
                    model.listState = LazyListState()
                    model.gridState = LazyGridState()
                    model.isVisible = false
                    val mainItem = model.currentItem
                    // The type is lowercased before matching, so "Home" and "HOME" both take the
                    // home branch.
                    when (mainItem["type"].asString("").lowercase()) {
                        "home" -> try {
                            val collections = (mainItem["collections"].value() as? ArrayList<*>) ?: ArrayList<Any>()
                            for (entry in collections) {
                                // This cast sits outside the inner try, so a non-object entry ends
                                // the whole loop through the outer catch and skips the ROW layout.
                                // Errors inside the inner try skip only that entry.
                                val item = entry as JsonObject
                                try {
                                    val row = item.deepCopy()
                                    // With the preference off, an adult collection is skipped.
                                    if (item["isAdult"].asBoolean(false) && !ConfigStore.isAdultAllowed()) continue
                                    // Each row gets its own FlowState before it is added to
                                    // focusedItems and loaded by processOnIo.
                                    row.set("pagingInfo", FlowState())
                                    model.focusedItems.add(row)
                                    model.processOnIo(row)
                                } catch (e: Exception) {}
                            }
                            model.layout = LayoutMode.ROW
                        } catch (e: Exception) {}
                        "group" -> run {
                            // If building fails outside the per-collection try, rows is empty, but
                            // the layout still becomes ROW below.
                            val rows = try {
                                val groupRows = ArrayList<JsonObject>()
                                val collections = (mainItem["collections"].value() as? ArrayList<*>) ?: ArrayList<Any>()
                                // Entries collected into the leading folder row.
                                val listParam = ArrayList<JsonObject>()
                                // Added first, so this is always the first row; it holds
                                // listParam, which the loop below fills afterwards.
                                val leadingFolder = JsonObject().apply {
                                    put("type", "folder")
                                    // Uses title_on_home when present, otherwise the defaultTitle
                                    // given to the constructor.
                                    put("name", mainItem["title_on_home"].asString(defaultTitle))
                                    put("list", listParam)
                                }
                                groupRows.add(leadingFolder)
                                for (collection in collections) {
                                    // A non-object collection fails here, outside the inner try,
                                    // so the outer catch replaces the whole group with no rows.
                                    val collectionItem = collection as JsonObject
                                    try {
                                        val type = collectionItem["type"].asString().lowercase()
                                        val addonId = collectionItem["addonId"].asString()
                                        // Types other than cast, youtube and youtube_v2 match no
                                        // case and add nothing.
                                        when (type) {
                                            "cast" -> {
                                                // A cast collection yields a folder row whose url
                                                // has groupId *home, plus a gpFolder entry built
                                                // from its fields in the leading folder's list.
                                                val folder = JsonObject().apply {
                                                    put("type", "folder")
                                                    put("name", collectionItem["name"].asString())
                                                    put("addonId", addonId)
                                                    put("url", JsonObject().apply {
                                                        set("groupId", "*home")
                                                    }.toMap())
                                                }
                                                groupRows.add(folder)
                                                val folderEntry = JsonObject(collectionItem.toMap())
                                                folderEntry.set("type", "gpFolder")
                                                folderEntry.set("rType", "folder")
                                                folderEntry.set("addonId", addonId)
                                                listParam.add(folderEntry)
                                            }

                                            "youtube", "youtube_v2" -> {
                                                // The row's url type comes from input_key with
                                                // playlists mapped to videos, so input_key playlists
                                                // gives a videos row, and a missing key also gives
                                                // videos.
                                                val folder = JsonObject().apply {
                                                    put("type", "folder")
                                                    put("name", collectionItem["name"].asString())
                                                    put("addonId", addonId)
                                                    put("url", JsonObject().apply {
                                                        put("type", collectionItem["input_key"].asString("videos").let { v ->
                                                            if (v == "playlists")
                                                                "videos"
                                                            else v
                                                        })
                                                    }.toMap())
                                                }
                                                groupRows.add(folder)
                                                val folderEntry = JsonObject(collectionItem.toMap())
                                                folderEntry.set("type", "gpFolder")
                                                folderEntry.set("rType", "folder")
                                                folderEntry.set("addonId", addonId)
                                                // The list entry keeps the raw input_key, defaulting
                                                // to playlists, so for input_key playlists the
                                                // leading folder's entry points at playlists while
                                                // the row above shows videos.
                                                folderEntry.put("url", JsonObject().apply {
                                                    put("type", collectionItem["input_key"].asString("playlists"))
                                                }.toMap())
                                                listParam.add(folderEntry)
                                            }
                                        }
                                    } catch (e: Exception) {}
                                }
                                groupRows
                            } catch (e: Exception) {
                                ArrayList<JsonObject>()
                            }
                            // Every row, including the leading folder, gets the same paging setup
                            // as in the home branch.
                            for (row in rows) {
                                try {
                                    // This check reads the group item, not the row, so with the
                                    // preference off an adult group skips every row, yet the
                                    // layout still becomes ROW.
                                    if (mainItem["isAdult"].asBoolean(false) && !ConfigStore.isAdultAllowed()) continue
                                    row.set("pagingInfo", FlowState())
                                    model.focusedItems.add(row)
                                    model.processOnIo(row)
                                } catch (e: Exception) {}
                            }
                            model.layout = LayoutMode.ROW
                        }

                        else -> try {
                            // Other types are handled directly by processOnMain, without building
                            // rows or setting the layout.
                            model.processOnMain(mainItem)
                        } catch (e: Exception) {}
                    }
                    Unit
                }
                Unit
            }
        }
    }
}
