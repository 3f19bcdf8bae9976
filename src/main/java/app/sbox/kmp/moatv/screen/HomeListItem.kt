package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
import app.sbox.kmp.moatv.browse.BrowseViewModel
import app.sbox.kmp.moatv.browse.ContentBrowseViewModel
import app.sbox.kmp.moatv.card.CardPresenterSelector
import app.sbox.kmp.moatv.navigation.SubBrowserRoute
import com.sbox.common.json.JsonObject

internal class HomeListItem(
    private val viewModel: BrowseViewModel,
    private val navController: NavHostController
) {
    /**
     * Composes a single item in the home screen list.
     *
     * Each item displays a card that is marked when it is the focused item and can be clicked.
     */
    @Composable
    fun LazyItemScope.composeListItem(index: Int) {
        // The cast throws if the element at index is not a JsonObject, and index must lie within
        // the item list.
        val item = viewModel.items.get(index) as JsonObject
        // Only the element equal to the view model's focused item is marked; all others show
        // unfocused.
        val isFocused = viewModel.focusedItem == item

        CardPresenterSelector(
            data = item,
            isLandscape = isFocused,
            onClick = { onItemClick(item, navController, viewModel) }
        )
    }

    /**
     * Configures navigation options to ensure single top launch mode.
     * This prevents duplicate instances of the same screen in the back stack.
     */
    private fun NavOptionsBuilder.navOptions() {
        launchSingleTop = true
    }

    /**
     * Handles item click events.
     *
     * If the item has useSubBrowser flag, navigates to sub-browser screen.
     * Otherwise, marks the view model as loaded and sets the focused item.
     */
    private fun onItemClick(
        item: JsonObject,
        navController: NavHostController,
        viewModel: BrowseViewModel
    ) {
        // A missing flag counts as false, which keeps the click on this screen.
        if (item.get("useSubBrowser").asBoolean(false)) {
            // A new JsonObject over the raw data is handed on, so the sub-browser gets a different
            // instance from the list element.
            val clickedItem = JsonObject(item.raw())
            // The item is stored before navigating, so it is in place when the route opens.
            ContentBrowseViewModel.setSharedItem(clickedItem)
            navController.navigate(SubBrowserRoute.route) { navOptions() }
        } else {
            viewModel.isLoaded = true
            viewModel.focusedItem = item
        }
    }
}
