/*
 * Lays out the paged programme list as a 50dp-high, rounded horizontal row and builds a
 * ChannelItemContent for each index to draw its card. On desktop, the row uses the list state
 * wrapped by an AutoScrollState and gets the autoScroll modifier. On other platforms, it uses a
 * separately remembered list state and no auto-scroll.
 */
package app.sbox.kmp.moatv.card

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import app.sbox.kmp.moatv.browse.PlayerViewModel
import app.sbox.kmp.moatv.model.ScreenState
import app.sbox.kmp.moatv.AppInfo
import com.sbox.common.json.JsonObject
import com.sbox.common.ui.AutoScrollState
import com.sbox.common.ui.ProgressDefaults
import com.sbox.common.ui.autoScroll

internal class ChannelRowContent(
    private val items: LazyPagingItems<JsonObject>,
    private val channelState: ScreenState,
    private val playback: PlayerViewModel
) {

    @Composable
    fun Content(scope: AnimatedVisibilityScope) {
        // The platform check is remembered and does not change, so the conditional
        // rememberLazyListState call below keeps the same call order on every recomposition.
        val isDesktop = remember { AppInfo.getPlatform() == "Desktop" }

        val state = rememberLazyListState()

        // Drag-to-scroll for desktop
        val coroutineScope = rememberCoroutineScope()
        // The AutoScrollState is created once and keeps the list state and coroutine scope from
        // the first composition. ProgressDefaults.autoScrollSpeed is read only at that point.
        val scrollState = remember {
            AutoScrollState(
                listState = state,
                scope = coroutineScope,
                autoScrollSpeed = ProgressDefaults.autoScrollSpeed
            )
        }

        // Only on desktop does the row use the state driven by drag-to-scroll
        val listState = if (isDesktop) state else rememberLazyListState()

        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 4.dp)
                .height(50.dp)
                .clip(RoundedCornerShape(8.dp))
                .then(
                    if (isDesktop) Modifier.autoScroll(scrollState)
                    else Modifier
                ),
            state = listState
        ) {
            // A new ChannelItemContent is built for every composed index. It holds only references
            // to the shared paged items, screen state and view model.
            items(items.itemCount) { index ->
                with(
                    ChannelItemContent(
                        items = items,
                        channelState = channelState,
                        playback = playback
                    )
                ) {
                    Content(index)
                }
            }
        }
    }
}
