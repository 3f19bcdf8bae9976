/*
 * Loads one browse page from an addon and fills a ContentBrowseViewModel with either a grid or
 * rows. runSuspend finds the PageViewModel under params["addonId"], fetches params["url"] on the
 * IO dispatcher, then branches on the response's viewType. Every grid, genre or collection entry
 * gets its own FlowState under "pagingInfo". The menu flag is set false again on every exit,
 * including failures.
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

class PageLoader(
    private val params: JsonObject,
    private val pager: ContentBrowseViewModel
) {
    suspend fun runSuspend(scope: CoroutineScope) {
        try {
            // The `!!` and the cast throw if no addon is registered under that id or it is not a
            // PageViewModel; the outer catch then ends the load, as it does when the fetch throws.
            val dataSource: PageViewModel =
                MenuRepository.getInstance().getAddons()[params["addonId"].asString()]!! as PageViewModel

            // Set before the fetch; the later calls and the outer catch all set it back to false.
            pager.setMenuOpen(true)

            // The fetch runs on IO and is awaited at once, so this coroutine suspends until the
            // record arrives.
            val response = scope.async(Dispatchers.IO) {
                dataSource.fetchRecord(params["url"].asString(""))
            }.await()

            pager.setMenuOpen(false)

            val viewType = response["viewType"].asString("").lowercase()

            if (viewType == "grid") {
                try {
                    // This is written before the list is checked, so params changes even when the
                    // grid list turns out empty.
                    params["viewType"] = "list"

                    @Suppress("UNCHECKED_CAST")
                    val list = response["list"].value() as? ArrayList<JsonObject> ?: ArrayList()

                    if (list.isNotEmpty()) {
                        params["pagingInfo"] = FlowState()
                        params["list"] = list

                        try {
                            // Optional: a missing or non-string nextPage throws here and is
                            // ignored, which leaves the key unset.
                            params["nextPage"] = response["nextPage"].asString()
                        } catch (_: Exception) {
                        }

                        // Example: cardType "Poster" lowercases to "poster" and gives posterWidth.
                        // A missing cardType reads as "" and falls to channelWidth.
                        val width = when (response["cardType"].asString("").lowercase()) {
                            "poster" -> CardDimensions.posterWidth
                            "long_banner" -> 0.0
                            else -> CardDimensions.channelWidth
                        }
                        params["minWidth"] = width

                        pager.setPlayingItem(params)
                        pager.launchOnIo(params)
                        pager.setLayoutMode(ContentLayoutMode.GRID)
                    }
                } catch (_: Exception) {
                }
            } else {
                // Row mode: try genres first
                try {
                    // True is passed as the fallback. With genres present and this true, only
                    // genres load and the collections block below is skipped.
                    val autoSelGenre = response["autoSelGenre"].asBoolean(true)

                    @Suppress("UNCHECKED_CAST")
                    var genres = response["genres"].value() as? ArrayList<JsonObject> ?: ArrayList()

                    if (genres.isNotEmpty()) {
                        withContext(Dispatchers.Main) {
                            @Suppress("UNCHECKED_CAST")
                            genres = response["genres"].value() as? ArrayList<JsonObject> ?: ArrayList()
                            genres.forEach { genre ->
                                genre.put("pagingInfo", FlowState())
                                pager.getItems().add(genre)
                            }
                            if (autoSelGenre) {
                                pager.setExpanded(true)
                                // This takes the first entry of the whole items list, not
                                // necessarily a genre added just above.
                                pager.setDetailItem(pager.getItems()[0])
                            }
                        }
                    }

                    if (genres.isEmpty() || !autoSelGenre) {
                        @Suppress("UNCHECKED_CAST")
                        val items = (response["collections"].value() as? ArrayList<JsonObject>)
                            ?.ifEmpty { null }
                            ?: (response["list"].value() as? ArrayList<JsonObject>)
                            ?: ArrayList()

                        withContext(Dispatchers.Main) {
                            items.forEach { collection ->
                                collection.put("pagingInfo", FlowState())
                                pager.getDetailItems().add(collection)
                                // Each collection is handed to launchOnIo separately, carrying its
                                // own FlowState.
                                pager.launchOnIo(collection)
                            }
                        }

                        pager.setLayoutMode(ContentLayoutMode.ROW)
                    }
                } catch (_: Exception) {
                }
            }

            // Reached after either branch, even when an inner catch swallowed an error, so the
            // flag always ends false here.
            pager.setMenuOpen(false)
        } catch (_: Exception) {
            pager.setMenuOpen(false)
        }
    }
}
