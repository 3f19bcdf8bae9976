/*
 * Shows a titled horizontal row of header cards, taken from the PageViewModel held in a
 * State<Any>. When the row is expanded, an AutoScrollState drives its list position. Tapping a
 * card logs the item and hands it to BrowseViewModel to navigate. Each item and each click looks
 * the view model up again through getAddonState, so they use the state's value at that moment.
 * That value must be a PageViewModel, or the cast throws.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import app.sbox.kmp.moatv.browse.BrowseViewModel
import app.sbox.kmp.moatv.card.CardPresenterSelector
import app.sbox.kmp.moatv.playback.PageViewModel
import app.sbox.kmp.moatv.theme.AppColors
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.str_tv_home_page_title
import com.sbox.common.ui.AutoScrollState
import com.sbox.common.ui.ProgressDefaults
import com.sbox.common.ui.autoScroll
import com.sbox.common.utils.TextStyles
import io.github.aakira.napier.Napier
import org.jetbrains.compose.resources.stringResource

/**
 * The expanded flag is fixed at construction, so the row switches between auto-scrolling and
 * manual only when a new instance is built.
 */
class HomeContentsRow(
    private val expanded: Boolean,
    private val clickHandler : BrowseViewModel,
    private val navController: NavHostController,
    private val itemsState: State<Any>
) {

    @Composable
    fun renderContents(scope: LazyItemScope) {
        // The title sits above the LazyRow in a column aligned to the top start.
        Column(
            modifier = Modifier.wrapContentSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(Res.string.str_tv_home_page_title),
                modifier = Modifier.padding(start = 4.dp, top = 8.dp, end = 4.dp, bottom = 4.dp),
                color = AppColors.pureWhiteOpaque,
                fontSize = TextStyles.scaledSp(20),
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Left
            )

            val state = rememberLazyListState()
            val coroutineScope = rememberCoroutineScope()
            // This is remembered without keys, so the first composition's list state, scope and
            // speed stay bound for the life of this call site.
            val autoScroller = remember { AutoScrollState(state, coroutineScope, ProgressDefaults.autoScrollSpeed) }
            // Only the expanded row uses the state driven by the auto scroller.
            val listState = if (expanded) state else rememberLazyListState()
            // Only an expanded row attaches the autoScroll modifier; a collapsed row just fills
            // the width.
            val modifier =
                Modifier.fillMaxWidth().then(if (expanded) Modifier.autoScroll(autoScroller) else Modifier)
            LazyRow(
                modifier = modifier,
                state = listState
            ) {
                // The lambda passes the constructor values in explicitly because buildItems is a
                // LazyListScope extension in the companion.
                buildItems(itemsState, autoScroller, clickHandler, navController)
            }
        }
    }

    companion object {
        private fun LazyListScope.buildItems(
            itemsState: State<Any>,
            autoScroller: AutoScrollState, clickHandler: BrowseViewModel, navController: NavHostController
        ){
            // The count is read when the row builds its items, while each item re-reads
            // headerItems by index.
            items(getAddonState(itemsState).headerItems().size) { index ->
                CardPresenterSelector(
                    getAddonState(itemsState).headerItems()[index],
                    false,
                    !autoScroller.isAutoScroll,
                    onClick = { handleItemClick(index, clickHandler, navController, itemsState) })
            }
        }

        private fun handleItemClick(
            index: Int,
            clickHandler: BrowseViewModel,
            navController: NavHostController,
            itemsState: State<Any>
        ){
            // Logs the clicked item's JSON at debug level with the tag "@appdev", with no
            // throwable.
            Napier.d("<<<< Run Clienk = ${getAddonState(itemsState).headerItems()[index].toJsonString()} >>>>", null, "@appdev")
            // Navigation runs through BrowseViewModel with the given controller and the item at
            // the tapped index.
            clickHandler.navigateToItem(
                navController,
                getAddonState(itemsState).headerItems()[index]
            )
        }
    }

}

// The row shows the header cards of the addon that the state holds.
private fun getAddonState(itemsState: State<Any>): PageViewModel = itemsState.value as PageViewModel
