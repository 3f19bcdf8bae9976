/*
 * Composable screen that shows a sub-browser: a top bar with a back button, a centred title and a
 * horizontal strip of items, above content laid out either as one paged grid or as a column of
 * titled paged rows. The layout depends on the view model's layout mode. A single
 * ContentBrowseViewModel is the state all the composables share. It supplies the current item, the
 * strip items, the detail items, the list states and the menu flag. SubBrowser starts loading
 * through effects keyed on the current and detail items. While the menu is open the content is not
 * composed, and a Lottie overlay fades in over the screen. On the desktop platform each horizontal
 * row gets an auto-scroll modifier driven by an AutoScrollState built on that row's list state.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.paging.LoadState
import androidx.paging.PagingData
import androidx.paging.compose.LazyPagingItems
import app.sbox.kmp.moatv.browse.ContentBrowseViewModel
import app.sbox.kmp.moatv.browse.ContentLayoutMode
import app.sbox.kmp.moatv.model.FlowState
import app.sbox.kmp.moatv.AppInfo
import app.sbox.kmp.moatv.theme.AppColors
import androidx.paging.compose.collectAsLazyPagingItems
import com.sbox.common.ui.ActionButton
import com.sbox.common.ui.ProgressDefaults
import com.sbox.common.ui.AutoScrollState
import com.sbox.common.ui.LoaderView
import com.sbox.common.ui.LottieAnimationSpec
import com.sbox.common.ui.autoScroll
import com.sbox.common.json.JsonObject
import com.sbox.common.utils.CardDimensions
import com.sbox.common.utils.SystemBarsController
import com.sbox.common.utils.TextStyles
import io.github.alexzhirkevich.compottie.rememberLottieComposition
import kotlinx.coroutines.flow.Flow
import org.jetbrains.compose.resources.stringResource
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.all
import moatv.composeapp.generated.resources.favorites
import moatv.composeapp.generated.resources.history

/**
 * Entry screen. The view model defaults to one created through the viewModel factory, so it is
 * scoped to the current view model store owner rather than rebuilt on each recomposition.
 */
@Composable
fun SubBrowser(
    navController: NavHostController,
    viewModel: ContentBrowseViewModel = viewModel {
        ContentBrowseViewModel()
    }
) {
    // Loaded once and kept across recompositions, then handed to the overlay below. Until loading
    // finishes, the composition's value is null.
    val composition = rememberLottieComposition {
        EmptyStateLottieLoader().loadComposition()
    }
    // Remembered flag, so the system bar update below runs on the first composition only and not
    // on every recomposition.
    var isFirstLoad by remember { mutableStateOf(true) }
    if (isFirstLoad) {
        SystemBarsController.getInstance().update(
            isNavBarVisible = true,
            isImmersiveMode = true,
            isNavBarTranslucent = true
        )
        isFirstLoad = false
    }
    // This effect restarts whenever getCurrentItem() returns an unequal value, which cancels the
    // previous load. The effect's own coroutine scope is passed in, so the loading work is
    // cancelled when the key changes or the screen leaves composition.
    LaunchedEffect(viewModel.getCurrentItem()) {
        HomeContentLoader(viewModel).loadHome(this)
    }
    // Same pattern keyed on the detail item: a changed detail item cancels and reruns the
    // collections refresh in a fresh scope.
    LaunchedEffect(viewModel.getDetailItem()) {
        CollectionsRefresher(viewModel).refreshCollections(this)
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
    ) {
        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            TopBar(
                navController = navController,
                viewModel = viewModel
            )
            showContents(
                navController = navController,
                viewModel = viewModel
            )
        }
        // Declared after the Column inside the same Box, so the overlay is drawn on top of the top
        // bar and the content.
        AnimatedVisibility(
            visible = viewModel.isMenuOpen(),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // The receiver here is the AnimatedVisibilityScope, passed on so the loaded
            // composition is drawn inside the fade animation.
            SubBrowserLottieContent(composition).drawLoadedComposition(this)
        }
    }
}

@Composable
private fun TopBar(
    navController: NavHostController,
    viewModel: ContentBrowseViewModel
) {
    // Computed once by comparing the platform name with the literal "Desktop". Because the value
    // never changes, the conditional remember calls below keep a stable call order.
    val isDesktop = remember { AppInfo.getPlatform() == "Desktop" }
    val lazyListState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    // Remembered without keys, so one AutoScrollState stays bound to lazyListState and this
    // coroutine scope for the life of the top bar.
    val autoScrollState = remember {
        AutoScrollState(lazyListState, coroutineScope, ProgressDefaults.autoScrollSpeed)
    }
    Column(
        horizontalAlignment = Alignment.Start
    ) {
        // Padding is applied twice. There are 8dp on each side outside fillMaxWidth, then a
        // further 8dp at the start inside it, so the back button starts 16dp from the left edge.
        Box(
            modifier = Modifier
                .padding(start = 8.dp, end = 8.dp, top = 12.dp, bottom = 4.dp)
                .fillMaxWidth()
                .padding(start = 8.dp),
            contentAlignment = Alignment.Center
        ) {
            // The Row and the Text are both children of a centred Box. The title is therefore
            // centred across the full width whatever the button's size.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                ActionButton(
                    onClick = {
                        navController.navigateUp()
                    }
                )
            }
            // A missing or non-string "name" falls back to an empty string, which leaves the title
            // blank.
            Text(
                text = viewModel.getCurrentItem().get("name").asString(""),
                color = AppColors.pureWhiteOpaque,
                fontSize = TextStyles.scaledSp(20),
                fontWeight = FontWeight.Bold
            )
        }
        // The auto-scrolled state is only used on desktop
        val rowState: LazyListState =
            if (isDesktop) {
                lazyListState
            } else {
                // On other platforms the row uses its own fresh state. The auto-scroll state's
                // list is then never attached to a visible row.
                rememberLazyListState()
            }
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 4.dp, bottom = 4.dp)
                .then(
                    if (isDesktop) {
                        Modifier.autoScroll(autoScrollState)
                    } else {
                        Modifier
                    }
                ),
            state = rowState,
        ) {
            // One entry per element of getItems(). Each index is drawn by a TopBarItem inside the
            // lazy item scope.
            items(viewModel.getItems().size) {
                TopBarItem(
                    archive = viewModel
                ).renderItem(this, it)
            }
        }
    }
}

/**
 * Chooses the body from the layout mode. Any mode other than GRID or ROW draws nothing.
 */
@Composable
private fun showContents(
    navController: NavHostController,
    viewModel: ContentBrowseViewModel
) {
    // Returning early while the menu is open means no content is composed, so only the top bar and
    // the overlay remain.
    if (viewModel.isMenuOpen()) {
        return
    }
    when (viewModel.getLayoutMode()) {
        ContentLayoutMode.GRID -> {
            // The paging state is cached on the playing item under "pagingInfo". If reading or
            // casting it throws, for example because it is absent or of another type, a new
            // FlowState is created and stored so later compositions reuse it.
            val flowState: FlowState = try {
                viewModel.getPlayingItem().get("pagingInfo").value() as FlowState
            } catch (_: Exception) {
                FlowState().also {
                    viewModel.getPlayingItem().put("pagingInfo", it)
                }
            }
            // The flow held by the FlowState is cast to a paging flow and collected into lazy
            // paging items that recompose as pages load.
            val gridItems = (
                flowState.getFlowState().value as Flow<PagingData<JsonObject>>
            ).collectAsLazyPagingItems()
            GridItems(
                navController = navController,
                viewModel = viewModel,
                items = gridItems
            )
        }
        ContentLayoutMode.ROW -> {
            LazyColumn(
                modifier = Modifier
                    .padding(horizontal = 2.dp)
                    .fillMaxSize(),
                state = viewModel.getRowListState()
            ) {
                // Hidden detail items are skipped. Each visible one becomes a single lazy item
                // that renders its own paged row.
                viewModel.getDetailItems().forEach {
                    if (it.isHidden()) return@forEach
                    item {
                        PagingContents(
                            params = it,
                            navController = navController,
                            archive = viewModel
                        ).renderPagingContents(this)
                    }
                }
            }
        }
        else -> {}
    }
}

/**
 * Renders the grid from the refresh load state: a loader while loading, the grid once loaded with
 * at least one item, and nothing on error or when empty.
 */
@Composable
private fun GridItems(
    navController: NavHostController,
    viewModel: ContentBrowseViewModel,
    items: LazyPagingItems<JsonObject>
) {
    val splashLottieScope = rememberLottieComposition {
        SplashLottieLoader().loadComposition()
    }
    Box(
        modifier = Modifier.wrapContentSize(),
        contentAlignment = Alignment.Center
    ) {
        when (items.loadState.refresh) {
            is LoadState.Loading -> {
                // Nothing is shown until the splash composition has loaded and its value is
                // non-null.
                splashLottieScope.value?.let {
                    Box(
                        modifier = Modifier
                            .fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        LoaderView(
                            composition = it,
                            animationSpec = LottieAnimationSpec.Loader
                        )
                    }
                }
            }
            is LoadState.NotLoading -> {
                if (items.itemCount > 0) {
                    // Every column is sized from the first item's card width. GridCells.Adaptive
                    // fits as many columns as allow at least that width each. For example, a 160dp
                    // card on a 500dp-wide grid gives 3 columns of about 166dp.
                    val cardWidth = CardDimensions.cardWidth(items[0]!!)
                    val cells = GridCells.Adaptive(cardWidth)
                    LazyVerticalGrid(
                        modifier = Modifier
                            .padding(horizontal = 2.dp)
                            .fillMaxSize(),
                        columns = cells,
                        state = viewModel.getGridListState(),
                        horizontalArrangement = Arrangement.Center
                    ){
                        // Each cell is drawn by SubBrowserGridItemContent, which receives the
                        // whole paging list and the view model along with the cell index.
                        items(items.itemCount) {
                            SubBrowserGridItemContent(
                                pagingItems = items,
                                handler = viewModel,
                                navController = navController
                            ).renderItem(this, it)
                        }
                    }
                }
            }
            is LoadState.Error -> {}
            else -> {}
        }
    }
}

/**
 * Renders one titled, horizontally scrolling paged row. A 160dp-tall loader shows while the first
 * page loads, and nothing is drawn on error or when the row is empty.
 */
@Composable
internal fun PagingRowItems(
    navController: NavHostController,
    viewModel: ContentBrowseViewModel,
    item: JsonObject,
    items: LazyPagingItems<JsonObject>
) {
    val isDesktop = remember { AppInfo.getPlatform() == "Desktop" }
    // Resolved on each composition and used as remember keys, so the title is recomputed when
    // these localized strings change.
    val favoriteStr = stringResource(Res.string.favorites)
    val historyStr = stringResource(Res.string.history)
    val allStr = stringResource(Res.string.all)
    val loaderLottieScope = rememberLottieComposition {
        LoaderLottieLoader().loadComposition()
    }
    Box(
        modifier = Modifier.wrapContentSize(),
        contentAlignment = Alignment.Center
    ) {
        when (items.loadState.refresh) {
            is LoadState.Loading -> {
                // The fixed 160dp height reserves vertical room for the row while it loads.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(160.dp),
                    contentAlignment = Alignment.Center
                ) {
                    loaderLottieScope.value?.let {
                        Box(
                            modifier = Modifier
                                .fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            LoaderView(
                                composition = it,
                                animationSpec = LottieAnimationSpec.Loader
                            )
                        }
                    }
                }
            }
            is LoadState.NotLoading -> {
                if (items.itemCount > 0) {
                    // The title comes from "name", or from "title" when the name is empty. The
                    // markers "*", "*fav" and "*hist" map to the localized all, favorites and
                    // history strings. For example, an empty name with the title "*fav" shows the
                    // favorites string, and any other text is shown as it is.
                    val titleText = remember(
                        item, favoriteStr,
                        historyStr, allStr
                    ) {
                        val itemTitle = item.get("name").asString("").ifEmpty {
                            item.get("title").asString("")
                        }
                        @Suppress("CascadeIf")
                        if (itemTitle == "*") {
                            allStr
                        } else if (itemTitle == "*fav") {
                            favoriteStr
                        } else if (itemTitle == "*hist") {
                            historyStr
                        } else {
                            itemTitle
                        }
                    }
                    Column(
                        modifier = Modifier.wrapContentSize(),
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            modifier = Modifier
                                .padding(start = 4.dp, end = 4.dp, top = 8.dp, bottom = 4.dp),
                            text = titleText,
                            color = AppColors.pureWhiteOpaque,
                            fontSize = TextStyles.scaledSp(20),
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Left
                        )
                        val scrollState = rememberLazyListState()
                        val coroutineScope = rememberCoroutineScope()
                        // Created once per row and bound to scrollState. It is passed to every
                        // item renderer on all platforms, even though only desktop attaches it as
                        // a modifier.
                        val autoScrollState = remember {
                            AutoScrollState(scrollState, coroutineScope, ProgressDefaults.autoScrollSpeed)
                        }
                        // The auto-scrolled state is only used on desktop
                        val rowState: LazyListState =
                            if (isDesktop) {
                                scrollState
                            } else {
                                rememberLazyListState()
                            }
                        LazyRow(
                            modifier = Modifier
                                .fillMaxWidth()
                                .then(
                                    if (isDesktop) {
                                        Modifier.autoScroll(autoScrollState)
                                    } else {
                                        Modifier
                                    }
                                ),
                            state = rowState
                        ) {
                            // One renderer per loaded index. Each receives the full paging list,
                            // so item access goes through LazyPagingItems and can trigger loading
                            // of further pages.
                            items(items.itemCount) {
                                ScrollableRowItemRenderer(
                                    items = items,
                                    autoScrollState = autoScrollState,
                                    viewModel = viewModel,
                                    navController = navController
                                ).drawItem(this, it)
                            }
                        }
                    }
                }
            }
            is LoadState.Error -> {}
            else -> {}
        }
    }
}
