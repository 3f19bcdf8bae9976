/*
 * Shows the view model's items in a full-width lazy row, each index rendered through
 * RowItemLambda. When expanded, the row uses a remembered state driven by the auto-scroll
 * modifier; otherwise it uses a separate plain state that never auto-scrolls.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import app.sbox.kmp.moatv.browse.PlaybackViewModel
import com.sbox.common.ui.AutoScrollState
import com.sbox.common.ui.ProgressDefaults
import com.sbox.common.ui.autoScroll

/**
 * Content for a horizontally scrollable row of items.
 */
internal class ScrollableRowContent(
    private val expanded: Boolean,
    private val viewModel: PlaybackViewModel,
    private val navController: NavHostController,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        val scrollState = rememberLazyListState()
        val coroutineScope = rememberCoroutineScope()
        // Built once without keys, so it keeps the first scrollState and coroutine scope; both are
        // remembered too, so they stay the same objects.
        val autoScrollState = remember {
            AutoScrollState(scrollState, coroutineScope, ProgressDefaults.autoScrollSpeed)
        }

        LazyRow(
            Modifier
                .fillMaxWidth()
                .then(if (expanded) Modifier.autoScroll(autoScrollState) else Modifier),
            if (expanded) {
                scrollState
            } else {
                rememberLazyListState()
            },
        ) {
            val rowItem = RowItemLambda(viewModel, navController)
            // One entry per index of items; an empty list leaves the row empty.
            items(viewModel.items.size) { index ->
                rowItem.RowItemContent(this, index)
            }
        }
    }
}
