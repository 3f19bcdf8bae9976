/*
 * Builds the TV archive screen: a top bar with a back button and a title, then a list of
 * horizontal rows read from the view model. The screen launches ContentStateSync keyed on
 * viewModel.params, and then renders from the view model's params, items, loading flag and
 * listState. ShowContents shows a looping Lottie animation while loading is true and lists the
 * rows in reverse order, skipping any row with an empty or unreadable "list". Each row shows its
 * title and a LazyRow whose cells are drawn by ScrollableRowItem.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Videocam
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import app.sbox.kmp.moatv.browse.TvArchiveViewModel
import app.sbox.kmp.moatv.theme.AppColors
import com.sbox.common.json.JsonObject
import com.sbox.common.ui.ActionButton
import com.sbox.common.utils.TextStyles.scaledSp
import io.github.alexzhirkevich.compottie.Compottie
import io.github.alexzhirkevich.compottie.rememberLottieComposition
import io.github.alexzhirkevich.compottie.rememberLottiePainter

/**
 * The effect is keyed on viewModel.params, so ContentStateSync reruns whenever the params object
 * changes, and not on every recomposition.
 */
@Composable
fun TvArchive(controller: NavHostController, viewModel:TvArchiveViewModel = viewModel { TvArchiveViewModel() }) {
    // Load params
    LaunchedEffect(viewModel.params) { ContentStateSync( viewModel ).runOnScope(this) }

    // ShowContents emits its loading box and its list straight into this Column, so both stack
    // below the top bar rather than inside a separate container.
    Column(modifier = Modifier.fillMaxSize().background(AppColors.backgroundDark), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        TopBar(controller, viewModel)
        ShowContents(controller, viewModel)
    }
}

/**
 * Draws the back button and the title together, with the title taken from the "name" entry of
 * viewModel.params.
 */
@Composable
private fun TopBar(controller: NavHostController, viewModel:TvArchiveViewModel) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // The first padding sits outside fillMaxWidth and the second inside it, so the content
        // starts 16dp from the left edge. Both child rows overlap in this Box, and the 50dp
        // horizontal padding on the centred row keeps the title clear of the back button.
        Box(modifier = Modifier.padding(start = 8.dp, top = 12.dp, end = 8.dp, bottom = 4.dp ).fillMaxWidth().padding(start = 8.dp), contentAlignment = Alignment.Center) {
            // Left row - back button
            androidx.compose.foundation.layout.Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                // Icon button Arrow back
                ActionButton(onClick = { controller.navigateUp() })
            }


            // Center row - icon and title
            androidx.compose.foundation.layout.Row(modifier = Modifier.padding(horizontal = 50.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                // The null contentDescription marks the icon as decorative, so the title text
                // carries the meaning.
                Icon(imageVector = Icons.Rounded.Videocam, contentDescription = null, tint = AppColors.pureWhiteOpaque, modifier = Modifier.size(28.dp))
                Spacer(modifier = Modifier.width(5.dp))
                // Title
                Text(text = viewModel.params["name"].asString(""), color = AppColors.pureWhiteOpaque, fontSize = scaledSp(20), fontWeight = FontWeight.Bold, overflow = TextOverflow.Ellipsis, maxLines = 1)
            }
        }
    }
}

/**
 * Shows the loading animation and the archive list at once, so the animation fades over the list
 * area while viewModel.loading is true.
 */
@Composable
private fun ShowContents(controller: NavHostController, viewModel:TvArchiveViewModel) {
    // The composition is loaded once and kept across recompositions, so toggling viewModel.loading
    // does not reload the JSON.
    val composition by rememberLottieComposition { LottieSpecLoader().loadJson() }
    // Fading on both enter and exit keeps the list from appearing abruptly when loading turns
    // false.
    AnimatedVisibility(viewModel.loading, enter = fadeIn(), exit = fadeOut()) {
        // Loading animation
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // The animation loops forever; it stops only when AnimatedVisibility removes it after
            // viewModel.loading turns false.
            Image(
                painter = rememberLottiePainter(
                    composition = composition,
                    iterations = Compottie.IterateForever,
                ),
                contentDescription = null,
            )
        }
    }

    // Show the list of items
    LazyColumn(modifier = Modifier.padding(horizontal = 2.dp).fillMaxSize(), state = viewModel.listState) {
        // Iterate items in reverse order
        for (i in viewModel.items.size - 1 downTo 0) {
            // Items that fail to read are skipped
            try {
                // Indices run from the end. For example, with 3 items the loop visits 2, 1, 0, so
                // the last item in viewModel.items is drawn at the top.
                val row = viewModel.items[i]
                // A row is skipped if its "list" value is empty, or if reading it throws, for
                // example because the value is null or is not a List. The try covers only this
                // read, because the item lambda below runs later, during composition.
                if((row["list"].value() as List<*>).isEmpty()) continue

                // Show ScrollableRowItems
                item {
                    // Each item lambda captures its own row, so the lazy list can compose rows out
                    // of order as the user scrolls.
                    ScrollableRowItems(controller, viewModel, row)
                }
            } catch (e: Exception) {
            }
        }
    }
}

/**
 * Lays out one archive row: a title above a horizontal lazy list with one cell per entry in the
 * row's "list".
 */
@Composable
internal fun ScrollableRowItems(controller: NavHostController, viewModel:TvArchiveViewModel, row: JsonObject) {
    // Return a box
    Box(modifier = Modifier.wrapContentSize(), contentAlignment = Alignment.Center) {
        // Column wrap content
        Column(modifier = Modifier.wrapContentSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Show title of row, falling back to "title" when "name" is empty
            val title = remember(row) {
                // Kept under remember(row), so the title is recomputed only when a different row
                // object is passed.
                var text = row["name"].asString("")
                // For example, a name of "" and a title of "Sports" gives "Sports". If both are
                // empty, the text stays empty.
                if(text.isEmpty()) text = row["title"].asString("")
                text
            }
            Text(text = title, modifier = Modifier.padding(top = 8.dp, bottom = 4.dp, start = 4.dp, end = 4.dp), color = AppColors.pureWhiteOpaque, fontSize = scaledSp(20), fontWeight = FontWeight.Bold, textAlign = TextAlign.Left)

            // Show LazyRow item
            val list = row["list"].value() as List<*>
            // fillMaxWidth gives the row the full screen width to scroll within, whatever the
            // width of the parent column.
            LazyRow(modifier = Modifier.fillMaxWidth()) {
                // Only visible indices are composed. Each one builds a ScrollableRowItem over the
                // same list and has it render that index in this item scope.
                items(list.size) { index ->
                    ScrollableRowItem(list as ArrayList<*>, controller).renderItem(this, index)
                }
            }
        }
    }
}
