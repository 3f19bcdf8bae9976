/*
 * Draws a titled horizontal row of footer cards taken from the page state, with optional automatic
 * scrolling. RenderRow builds a title, a LazyRow and an AutoScrollState bound to the remembered
 * list state. buildRowItems fills the row by reading footerItems() from itemsState on each access.
 * When useSharedState is false, the row gets its own list state and no autoScroll modifier, so the
 * AutoScrollState is created but does not drive that row. Clicking a card logs it and asks
 * BrowseViewModel to navigate.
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
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.video_contents
import app.sbox.kmp.moatv.browse.BrowseViewModel
import app.sbox.kmp.moatv.card.CardPresenterSelector
import app.sbox.kmp.moatv.playback.PageViewModel as Items
import app.sbox.kmp.moatv.theme.AppColors.pureWhiteOpaque
import com.sbox.common.ui.AutoScrollState
import com.sbox.common.ui.ProgressDefaults
import com.sbox.common.ui.autoScroll
import com.sbox.common.utils.TextStyles.scaledSp
import io.github.aakira.napier.Napier
import org.jetbrains.compose.resources.stringResource

class ShowContentsRowItem (
    private val useSharedState: Boolean,
    private val model: BrowseViewModel,
    private val navController: NavHostController,
    private val itemsState: State<Items>

) {
    @Composable
    fun LazyItemScope.RenderRow(){
        Column(
            modifier = Modifier.wrapContentSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(Res.string.video_contents),
                modifier = Modifier.padding(start=4.dp, top=8.dp, end=4.dp, bottom=4.dp),
                color = pureWhiteOpaque,
                fontSize = scaledSp(20),
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Left,
            )
            val listState = rememberLazyListState()
            val coroutineScope = rememberCoroutineScope()

            // Create AutoScrollState
            val autoScrollState = remember {
                // Created once inside remember, so it keeps the same listState and coroutine scope
                // across recompositions; the scrolling speed comes from ProgressDefaults.
                AutoScrollState(
                    listState = listState,
                    scope = coroutineScope,
                    ProgressDefaults.autoScrollSpeed
                )
            }

            // With useSharedState true, the row uses the state that autoScrollState controls;
            // otherwise a second, separate state is remembered, which the auto-scroller never
            // touches.
            val effectiveListState = if (useSharedState) listState else rememberLazyListState()
            LazyRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .then(
                        if (useSharedState) Modifier.autoScroll(autoScrollState)
                        else Modifier
                    ),
                state = effectiveListState
            ) {
                buildRowItems(autoScrollState)
            }
        }
    }

    private fun LazyListScope.buildRowItems(
        autoScrollState: AutoScrollState
    ) {
        // The count and each item are read from itemsState.value when called, so a changed footer
        // list shows on the next composition of the row.
        items(itemsState.value.footerItems().size) { index ->
            val item = itemsState.value.footerItems()[index]
            // hasNextRow is true only while auto-scrolling is off. The click handler re-reads the
            // footer list by index, so it uses the list current at click time.
            CardPresenterSelector(
                data = item,
                hasNextRow = !autoScrollState.isAutoScroll,
                onClick = {
                    Napier.d("<<<< Run Clienk = ${itemsState.value.footerItems()[index].toJsonString()} >>>>", tag = "@sample_dev")
                    model.navigateToItem(navController, itemsState.value.footerItems()[index])
                }
            )
        }
    }
}
