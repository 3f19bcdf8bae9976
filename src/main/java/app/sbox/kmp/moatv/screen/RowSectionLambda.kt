/*
 * Draws one titled horizontal row of cards from a record that holds a name and a list. The list is
 * taken out of the record, and each element becomes a ListItemLambda card built on the whole list.
 * Picking a card therefore sends both the entry and its siblings to the view model. Only draggable
 * rows get the auto-scroll modifier and the list state it drives; other rows scroll on a state of
 * their own.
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
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import app.sbox.kmp.moatv.browse.PlaybackViewModel
import app.sbox.kmp.moatv.theme.AppColors
import com.sbox.common.json.JsonObject
import com.sbox.common.ui.AutoScrollState
import com.sbox.common.ui.ProgressDefaults
import com.sbox.common.ui.autoScroll
import com.sbox.common.utils.TextStyles

class RowSectionLambda(
    private val item: JsonObject,
    private val draggable: Boolean,
    private val viewModel: PlaybackViewModel,
    private val navController: NavHostController,
) {
    @Composable
    fun RowSection(scope: LazyItemScope) {
        Column(
            modifier = Modifier.wrapContentSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = item.get("name").asString(""),
                modifier = Modifier.padding(start = 4.dp, top = 8.dp, end = 4.dp, bottom = 4.dp),
                color = AppColors.pureWhiteOpaque,
                fontSize = TextStyles.scaledSp(20),
                fontWeight = FontWeight.Bold
            )

            val lazyListState = rememberLazyListState()
            val coroutineScope = rememberCoroutineScope()
            // remember keeps one AutoScrollState across recompositions, built on this row's list
            // state and coroutine scope. Scrolling then carries on instead of being rebuilt on
            // each redraw.
            val autoScrollState = remember {
                AutoScrollState(
                    lazyListState,
                    coroutineScope,
                    ProgressDefaults.autoScrollSpeed
                )
            }

            // If the list is missing or is not an ArrayList, the safe cast yields null and the row
            // is drawn empty.
            val itemList = item.get("list").value() as? ArrayList<*> ?: arrayListOf<Any>()

            LazyRow(
                modifier = Modifier.fillMaxWidth().then(
                    if (draggable) Modifier.autoScroll(autoScrollState) else Modifier
                ),
                // Only draggable rows use the state driven by the auto-scroller
                state = if (draggable) lazyListState else rememberLazyListState()
            ) {
                addRowItems(itemList, viewModel, navController, this)
            }
        }
    }

    private fun addRowItems(
        itemList: ArrayList<*>,
        viewModel: PlaybackViewModel,
        navController: NavHostController,
        listScope: LazyListScope,
    ) {
        // A new ListItemLambda is made for each item composed. All of them share itemList, so
        // index alone picks the entry, and a selection also passes the full list along.
        listScope.items(itemList.size) { index ->
            val listItemLambda = ListItemLambda(itemList, viewModel, navController)
            listItemLambda.ListItemContent(this, index)
        }
    }
}
