/*
 * Draws one row of a lazy channel list by mapping the row index through the view model's
 * filteredChannels to a channel JSON object in ChannelDataManager and showing a ChannelCard for
 * it. A click opens the archive screen for that channel. A long click plays the channel in place.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
import app.sbox.kmp.moatv.browse.TvArchiveViewModel
import app.sbox.kmp.moatv.browse.PlayerViewModel
import app.sbox.kmp.moatv.card.ChannelCard
import app.sbox.kmp.moatv.channels.ChannelDataManager
import app.sbox.kmp.moatv.navigation.TvArchiveRoute
import com.sbox.common.json.JsonObject

class ChannelListItem(private val viewModel: PlayerViewModel, private val navController: NavHostController) {
    @Composable
    fun drawItem(scope: LazyItemScope, index: Int) {
        // If the lookup throws, channel becomes null and nothing is drawn for this index. An
        // out-of-range index is one such case.
        val channel: JsonObject? = try {
            ChannelDataManager.getInstance().chData[viewModel.filteredChannels[index]]
        } catch (e: Exception) {
            null
        }

        channel?.let {
            ChannelCard(
                channel = it,
                viewModel = viewModel,
                onClick = { openChannel(it, navController, viewModel) },
                onLongClick = { playChannel(viewModel, it) },
            )
        }
    }

    private fun singleTopOptions(builder: NavOptionsBuilder) {
        builder.launchSingleTop = true
    }

    private fun openChannel(
        channel: JsonObject,
        controller: NavHostController,
        viewModel: PlayerViewModel
    ) {
        // The channel is handed over through this shared field, so it must be set before navigate
        // for the archive screen to find it.
        TvArchiveViewModel.sharedParams = channel
        controller.navigate(route = TvArchiveRoute.route) {
            // With launchSingleTop, a repeated click while the archive route is already on top
            // does not stack a second copy.
            singleTopOptions(this)
        }
        viewModel.buffering = true
    }

    private fun playChannel(viewModel: PlayerViewModel, channel: JsonObject) {
        viewModel.playItem(channel)
    }
}
