/*
 * Switches the browse screen to an add-on's menu once, using the search query as a marker and
 * making the first pinned menu entry the current item.
 */
package app.sbox.kmp.moatv.screen

import app.sbox.kmp.moatv.browse.BrowseViewModel
import app.sbox.kmp.moatv.channels.MenuRepository
import app.sbox.kmp.moatv.playback.MenuAddon
import com.sbox.common.json.JsonObject
import kotlinx.coroutines.CoroutineScope

internal class LoadAddonMenuLambda(private val viewModel: BrowseViewModel) {
    suspend operator fun CoroutineScope.invoke() {
        try {
            // The marker is set before the lookup, so later calls return early even when the
            // loading below then fails.
            if (viewModel.searchQuery == MenuAddon.AppTitle) return@invoke
            else viewModel.searchQuery = MenuAddon.AppTitle

            val addOnName = viewModel.currentItem["addonId"].asString()
            // A missing add-on throws at the non-null assertion and an empty menu throws at
            // items[0]; both are swallowed by the catch below.
            val jsonObject = MenuRepository.getInstance().getAddons()[addOnName]!!
            when (jsonObject) {
                is MenuAddon -> {
                    val pinData = MenuRepository.getInstance().getPinData()
                    val items = pinData["menu"].value() as? ArrayList<*> ?: ArrayList<JsonObject>()
                    viewModel.isFirstLoad = true
                    viewModel.currentItem = items[0] as JsonObject
                }
            }
        } catch (e: Exception) {
            // Error loading add-on menu
        }
    }
}
