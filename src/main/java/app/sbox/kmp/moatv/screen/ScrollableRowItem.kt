/*
 * Renders one card of a scrollable row; a click passes the item to the video player through shared
 * params and navigates there.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import app.sbox.kmp.moatv.browse.VideoPlayerViewModel
import app.sbox.kmp.moatv.card.CardPresenterSelector
import app.sbox.kmp.moatv.navigation.VideoPlayerRoute
import com.sbox.common.json.JsonObject

internal class ScrollableRowItem(
    private val items: ArrayList<*>,
    private val navController: NavHostController,
) {
    @Composable
    fun renderItem(scope: LazyItemScope, index: Int) {
        // Each element of items must be a JsonObject, and index must be within the list's range.
        val item = items[index] as JsonObject
        CardPresenterSelector(
            data = item,
            onClick = { openVod(item, navController) },
        )
    }

    private companion object {
        private fun openVod(
            item: JsonObject,
            navController: NavHostController,
        ) {
            val payload = JsonObject().apply {
                put("type", "vod")
                put("vod", item)
            }
            // This is set before navigating, so the player screen can find the payload when it
            // starts.
            VideoPlayerViewModel.sharedParams = payload
            navController.navigate(VideoPlayerRoute.route) {
                // This avoids stacking a second player screen when one is already on top.
                launchSingleTop = true
            }
        }
    }
}
