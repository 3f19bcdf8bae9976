/*
 * Draws the home screen: a top bar with a menu button, navigation icons and a horizontal tab
 * strip, then the selected tab's content as either a paged grid or a vertical list of paged
 * horizontal rows, with a sliding side menu drawn over everything. Home connects the view model to
 * three effects. The current item starts loadTab, the selected genre starts the collection load,
 * and the menu repository's pin data opens the menu. The screen reads and writes view-model state
 * only through the private extension functions at the end. While isVisible is true, showContents
 * shows just the loader and returns before any list is composed.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import app.sbox.kmp.moatv.channels.MenuRepository
import app.sbox.kmp.moatv.playback.PageViewModel as Addon
import app.sbox.kmp.moatv.AppInfo.getPlatform as platformName
import app.sbox.kmp.moatv.navigation.LiveTvPlayerRoute as LiveDestination
import app.sbox.kmp.moatv.navigation.SearchRoute as SearchDestination
import app.sbox.kmp.moatv.navigation.SettingsRoute as SettingsDestination
import app.sbox.kmp.moatv.model.FlowState as PagingInfo
import app.sbox.kmp.moatv.theme.AppColors.tabDark
import app.sbox.kmp.moatv.theme.AppColors.pureWhiteOpaque
import app.sbox.kmp.moatv.browse.BrowseViewModel as HomeViewModel
import app.sbox.kmp.moatv.browse.AppViewModel
import app.sbox.kmp.moatv.browse.LayoutMode as TabType
import com.sbox.chat.core.ChatManager
import com.sbox.common.json.JsonObject
import com.sbox.common.ui.AutoScrollState
import com.sbox.common.ui.LoaderView
import com.sbox.common.ui.LottieAnimationSpec
import com.sbox.common.ui.ProgressDefaults
import com.sbox.common.ui.autoScroll
import com.sbox.common.utils.SystemBarsController
import com.sbox.common.utils.TextStyles.scaledSp
import com.sbox.common.utils.CardDimensions
import io.github.alexzhirkevich.compottie.LottieCompositionSpec
import io.github.alexzhirkevich.compottie.rememberLottieComposition
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.all
import moatv.composeapp.generated.resources.favorites
import moatv.composeapp.generated.resources.history
import moatv.composeapp.generated.resources.home
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject
import kotlinx.coroutines.coroutineScope

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun Home(navHostController: NavHostController, vm: HomeViewModel = viewModel { createViewModel(this) }) {
    val homeTitle = stringResource(Res.string.home)
    // This runs on every composition of Home, so the shared field always holds the controller
    // passed in most recently.
    AppViewModel.navController = navHostController
    // A back press on the home screen goes to SystemBarsController.handleRootBack rather than to
    // the navigation stack.
    BackHandler(onBack = ::handleBack)
    // The remembered flag makes setBars run on the first composition only. If Home leaves
    // composition and comes back, remember starts over and the defaults are applied again.
    var updateMain by remember { mutableStateOf(true) }
    if (updateMain) {
        SystemBarsController.getInstance().setBars(true, true, true)
        updateMain = false
    }

    // The effect restarts whenever vm.currentItem changes by equals. homeTitle is not a key, so a
    // changed string resource alone does not rerun loadTab; it only supplies the default title.
    LaunchedEffect(vm.currentItem) {
        vm.loadTab(homeTitle)
    }
    // Keyed on the selected genre, so choosing another one reloads its collections as rows.
    // A LaunchedEffect also runs when it first enters composition.
    LaunchedEffect(vm.currentFilter()) {
        // If the genre changes again before this finishes, the running coroutine is cancelled and
        // a new LoadCollectionsLambda is invoked for the new genre.
        with(LoadCollectionsLambda(vm)) { invoke() }
    }

    // refreshKey is called on every composition, but the effect restarts only when the returned
    // pin data is no longer equal to the previous one. Because it also runs on entry, the menu is
    // open when Home first appears.
    LaunchedEffect(refreshKey()) {
        vm.setMenuVisible(true)
    }

    // Children of a Box are drawn in order, so the menu from showMenus paints over the top bar and
    // contents.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            TopBar(navHostController, vm)
            showContents(navHostController, vm)
        }
        showMenus(navHostController, vm)
    }
}

@Composable
private fun TopBar(
    navHostController: NavHostController, vm: HomeViewModel
) {
    // The platform check runs once per instance of this composable, and the result stays fixed for
    // its lifetime.
    val isDesktop = remember { platformName() == "Desktop" }
    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    // No remember key is given, so the AutoScrollState keeps the listState and coroutineScope from
    // the first composition.
    val dragScrollState = remember {
        AutoScrollState(listState, coroutineScope, ProgressDefaults.autoScrollSpeed)
    }
    val chatManager = koinInject<ChatManager>()
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The two start paddings add up: 8dp outside the full width plus 8dp inside gives 16dp
        // before the menu card, against 8dp at the end.
        Row(
            modifier = Modifier
                .padding(start = 8.dp, top = 12.dp, end = 8.dp, bottom = 4.dp)
                .fillMaxWidth()
                .padding(start = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Tapping the card only sets isBusy to true; closing the menu happens elsewhere.
            Card(
                modifier = Modifier
                    .wrapContentSize()
                    .padding(0.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .combinedClickable(onClick = {
                        vm.setMenuVisible(true)
                    }),
                shape = RoundedCornerShape(10.dp),
                backgroundColor = tabDark,
                elevation = 0.dp,
                content = {
                    Icon(Icons.Default.Menu, contentDescription = null, modifier = Modifier.padding(8.dp))
                })
            // The weighted box takes all free width, which pushes the icon buttons to the right
            // edge.
            Box(modifier = Modifier.weight(1f))
            // The live button appears only when the home info holds hasMainLive as true; false is
            // passed as the fallback. The flag is read again on each recomposition.
            if (MenuRepository.getInstance().getHomeInfo().get("hasMainLive").asBoolean(false)) {
                IconButton(onClick = { navigateToFirstRoute(navHostController) }) {
                    Icon(Icons.Default.PlayArrow, contentDescription = null)
                }
            }
            IconButton(onClick = { navigateToSecondRoute(navHostController) }) {
                Icon(Icons.Default.Search, contentDescription = null)
            }
            IconButton(onClick = { navigateToThirdRoute(navHostController) }) {
                Icon(Icons.Default.Settings, contentDescription = null)
            }
        }
        // On desktop the tab row uses the listState that dragScrollState wraps, so auto-scroll
        // moves this row. Elsewhere it uses its own state. Calling rememberLazyListState in only
        // one branch stays stable because isDesktop never changes after the first composition.
        val state = if (isDesktop) {
            listState
        } else rememberLazyListState()
        // The autoScroll modifier is attached only on desktop. On other platforms the row scrolls
        // only through the plain state.
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 4.dp)
                .then(
                    if (isDesktop) Modifier.autoScroll(dragScrollState) else Modifier
                ),
            state = state,
            content = {
                // Using the LazyListScope DSL, we add the tabs of the top bar.
                addMainItems(vm, navHostController, this)
            })
        Spacer(modifier = Modifier.height(5.dp))
    }
}

@Composable
private fun showMenus(navHostController: NavHostController, vm: HomeViewModel) {
    // Reading isBusy here recomposes the overlay each time the menu is opened or closed.
    val menuVisible = vm.isMenuVisible()
    // Using -it as the offset moves the menu by its full width, so it slides in from the left edge
    // and leaves the same way. The 0.8-alpha black background dims what lies beneath.
    AnimatedVisibility(
        visible = menuVisible, modifier = Modifier.background(
            Color.Black.copy(alpha = 0.8f)
        ),
        enter = slideInHorizontally {
            -it
        },
        exit = slideOutHorizontally { -it }
    ) {
        // The menu content comes from MenuOverlay, built with the same view model.
        with(MenuOverlay(vm)) { showMenus() }
    }

}


@Composable
private fun showContents(
    navHostController: NavHostController, vm: HomeViewModel
) {
    val isDesktop = remember { platformName() == "Desktop" }
    // The animation JSON is read from resources and decoded as UTF-8. The composition is null
    // until loading finishes, so nothing is drawn for the loader until then.
    val composition by rememberLottieComposition {
        LottieCompositionSpec.JsonString(Res.readBytes("files/motv.json").decodeToString())
    }
    // The loader fades in and out with isVisible. When loading ends, the fade-out can still play
    // while the content below it composes.
    AnimatedVisibility(
        visible = vm.isLoading(), enter = fadeIn(), exit = fadeOut()
    ) {
        composition?.let {
            LoaderView(composition = it, animationSpec = LottieAnimationSpec.Overlay)
        }
    }
    // Returning here means no grid or row list is composed, and none of their state is created,
    // while loading is on.
    if (vm.isLoading()) {
        return
    }
    // Only GRID and ROW draw anything; any other layout leaves the area empty.
    when (vm.layout) {
        TabType.GRID -> {
            // Any exception from the lookup, such as a missing key or a value of another type, is
            // caught. A new PagingInfo is then stored under pagingInfo, so the next composition
            // finds it and reuses the same pager.
            val pagingInfo = try {
                vm.cache().get("pagingInfo").valueAs<PagingInfo>()
            } catch (e: Exception) {
                PagingInfo().also {
                    vm.cache().put("pagingInfo", it)
                }
            }
            // The grid collects whatever flow the PagingInfo's flow state holds when this line
            // runs.
            GridItems(
                navHostController, vm, pagingInfo.pagerFlow().value.collectAsLazyPagingItems()
            )
        }

        TabType.ROW -> {
            // The derived state is remembered without keys. readAddon runs again only when
            // snapshot state it reads changes; plain fields it reads do not trigger it.
            val addonState = remember {
                derivedStateOf { readAddon(vm) }
            }
            // The scroll state lives in the view model, so the list position outlasts this
            // composable leaving and re-entering composition.
            val columnState = vm.listState
            LazyColumn(
                modifier = Modifier
                    .padding(horizontal = 2.dp)
                    .fillMaxSize(),
                state = columnState,
                content = {
                    addRowItems(
                        vm, addonState, isDesktop, navHostController, this
                    )
                })

        }

        else -> {}
    }


}


@Composable
private fun GridItems(
    navHostController: NavHostController, vm: HomeViewModel, items: LazyPagingItems<JsonObject>
) {
    // This spinner uses loading.json, unlike the full-screen overlay, which uses motv.json.
    val composition by rememberLottieComposition {
        LottieCompositionSpec.JsonString(Res.readBytes("files/loading.json").decodeToString())
    }

    Box(
        modifier = Modifier.wrapContentSize(), contentAlignment = Alignment.Center
    ) {
        // What is shown depends only on the refresh load state; append and prepend states are not
        // checked here.
        when (items.loadState.refresh) {
            is LoadState.Loading -> {
                composition?.let { loaderComposition ->
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        LoaderView(
                            composition = loaderComposition,
                            animationSpec = LottieAnimationSpec.Loader
                        )
                    }
                }
            }

            is LoadState.NotLoading -> {
                // With zero items nothing is drawn. Otherwise the first item's card width sets the
                // minimum column width for the whole grid. For example, 400dp of width and a 120dp
                // card give three columns of about 133dp.
                if (items.itemCount > 0) {
                    val first = items[0]!!
                    LazyVerticalGrid(
                        columns = GridCells.Adaptive(CardDimensions.cardWidth(first)),
                        modifier = Modifier
                            .padding(horizontal = 2.dp)
                            .fillMaxSize(),
                        horizontalArrangement = Arrangement.Center,
                        state = vm.gridState,
                        content = {
                            addGridItems(items, vm, navHostController, this)
                        })
                }
            }

            is LoadState.Error -> {
            }

            is LoadState.Error -> TODO()
            LoadState.Loading -> TODO()
            is LoadState.NotLoading -> TODO()
            else -> {}
        }

    }
}

@Composable
internal fun ScrollableRowItems(
    navHostController: NavHostController,
    vm: HomeViewModel,
    category: JsonObject,
    items: LazyPagingItems<JsonObject>
) {
    val isDesktop = remember { platformName() == "Desktop" }
    val favoritesLabel = stringResource(Res.string.favorites)
    val historyLabel = stringResource(Res.string.history)
    val allLabel = stringResource(Res.string.all)
    val composition by rememberLottieComposition {
        LottieCompositionSpec.JsonString(Res.readBytes("files/loading.json").decodeToString())
    }

    Box(
        modifier = Modifier.wrapContentSize(), contentAlignment = Alignment.Center
    ) {
        // Each row shows its own spinner while its first page loads.
        when (items.loadState.refresh) {
            is LoadState.Loading -> {
                // The fixed 160dp height keeps a loading row from collapsing, so later rows do not
                // jump when it fills in.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(160.dp),
                    contentAlignment = Alignment.Center
                ) {
                    composition?.let { loaderComposition ->
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center,
                        ) {
                            LoaderView(
                                composition = loaderComposition,
                                animationSpec = LottieAnimationSpec.Loader
                            )
                        }
                    }
                }
            }

            is LoadState.NotLoading -> {
                // A row whose category has no items shows neither a title nor a list.
                if (items.itemCount > 0) {
                    // The name is used first, with the title as fallback. For example, an empty
                    // name and the title "News" give "News". The special names map to localized
                    // labels: "*fav" shows the favorites string. The result is recomputed only
                    // when the category or a label changes.
                    val title = remember(category, favoritesLabel, historyLabel, allLabel) {
                        var name = category.get("name").asString("")
                        if (name.isEmpty()) {
                            name = category.get("title").asString("")
                        }
                        when (name) {
                            "*" -> allLabel
                            "*fav" -> favoritesLabel
                            "*hist" -> historyLabel
                            else -> name
                        }
                    }
                    Column(modifier = Modifier.wrapContentSize()) {
                        Text(
                            text = title,
                            modifier = Modifier.padding(start = 4.dp, top = 8.dp, end = 4.dp, bottom = 4.dp),
                            color = pureWhiteOpaque,
                            fontSize = scaledSp(20),
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Left
                        )
                        // These states are remembered inside the NotLoading branch. If the refresh
                        // goes back to Loading, they are dropped and the row starts again at its
                        // first item.
                        val listState = rememberLazyListState()
                        val coroutineScope = rememberCoroutineScope()
                        val dragScrollState = remember {
                            AutoScrollState(listState, coroutineScope, ProgressDefaults.autoScrollSpeed)
                        }
                        val state = if (isDesktop) {
                            listState
                        } else rememberLazyListState()
                        LazyRow(
                            modifier = Modifier
                                .fillMaxWidth()
                                .then(
                                    if (isDesktop) Modifier.autoScroll(dragScrollState) else Modifier
                                ),
                            state = state,
                            content = {
                                addScrollableItems(items, dragScrollState, vm, navHostController, this)
                            })
                    }
                }
            }

            is LoadState.Error -> {
            }

            else -> {}
        }
    }
}


/**
 * The creation extras are not used; every view model is built with the no-argument constructor.
 */
private fun createViewModel(
    extras: CreationExtras
): HomeViewModel {
    return HomeViewModel()
}

/**
 * Called by the BackHandler in Home.
 */
private fun handleBack() {
    SystemBarsController.getInstance().handleRootBack()
}

/**
 * With launchSingleTop, tapping again while the live route is already on top does not stack a
 * second copy. The search and settings helpers below follow the same rule.
 */
private fun navigateToFirstRoute(navHostController: NavHostController) {
    navHostController.navigate(LiveDestination.route) {
        this.launchSingleTop = true
    }
}

private fun navigateToSecondRoute(navHostController: NavHostController) {
    navHostController.navigate(SearchDestination.route) {
        this.launchSingleTop = true
    }
}

private fun navigateToThirdRoute(navHostController: NavHostController) {
    navHostController.navigate(SettingsDestination.route) {
        this.launchSingleTop = true
    }
}

/**
 * One lazy item is added per tab. The count is taken when the LazyRow content lambda runs, and
 * each item builds a HomeListItem that draws the tab at its index.
 */
private fun addMainItems(
    vm: HomeViewModel, navHostController: NavHostController, content: LazyListScope
) {
    content.items(vm.tabs().size) { index ->
        with(HomeListItem(vm, navHostController)) { composeListItem(index) }
    }
}

/**
 * This runs inside the LazyColumn content lambda, so addon header and footer changes are seen when
 * that lambda runs again.
 */
private fun addRowItems(
    vm: HomeViewModel,
    addonState: State<Addon>,
    isDesktop: Boolean,
    navHostController: NavHostController,
    content: LazyListScope
) {
    // The header comes before the category rows and the footer after them.
    if (addonState.value.headerItems().isNotEmpty()) {
        content.item {
            addRowItemsHeader(vm, navHostController, isDesktop, addonState)
        }
    }

    // Category items are given no key, so the lazy list tells them apart by position. Showing or
    // hiding a category moves the position of every row after it.
    for (category in vm.categories()) {
        // Filtering out the invisible tabs.
        if (category.isHidden()) {
            continue
        }

        content.item {
            // Each visible category gets one item, drawn by a PagingInfoItem built for that
            // category.
            with(PagingInfoItem(category, navHostController, vm)) { RenderPagingItem() }
        }
    }

    if (addonState.value.footerItems().isNotEmpty()) {
        content.item {
            addRowItemsFooter(
                vm, navHostController, isDesktop, addonState
            )
        }
    }
}

/**
 * Any failure along the way gives a default Addon. If the addonId is missing from the map, the
 * lookup returns null, the !! throws, and the catch returns Addon().
 */
private fun readAddon(vm: HomeViewModel): Addon {
    return try {
        val addonId = vm.currentItem.get("addonId").asString()
        MenuRepository.getInstance().getAddons()[addonId]!!
    } catch (e: Exception) {
        Addon()
    }

}

@Composable
private fun addRowItemsHeader(
    vm: HomeViewModel,
    navHostController: NavHostController,
    isDesktop: Boolean,
    addonState: State<Addon>
) {
    // Each header entry is shown as a plain text made from its toString.
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp)) {
        addonState.value.headerItems().forEach { entry ->
            Text(text = entry.toString(), modifier = Modifier.padding(4.dp))
        }
    }
}

@Composable
private fun addRowItemsFooter(
    vm: HomeViewModel,
    navHostController: NavHostController,
    isDesktop: Boolean,
    addonState: State<Addon>
) {
    // Footer entries are shown the same way as header entries, one text per entry.
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp)) {
        addonState.value.footerItems().forEach { entry ->
            Text(text = entry.toString(), modifier = Modifier.padding(4.dp))
        }
    }
}

@Composable
private fun buildRowItems(
    category: JsonObject,
    navHostController: NavHostController,
    vm: HomeViewModel
) {
    // Keyed on the category, so a different category gets a new PagingInfo and with it a new
    // pager.
    val pagingInfo = remember(category) { PagingInfo() }
    ScrollableRowItems(
        navHostController, vm, category, pagingInfo.pagerFlow().value.collectAsLazyPagingItems()
    )
}

private fun addGridItems(
    pagingInfo: LazyPagingItems<JsonObject>,
    vm: HomeViewModel,
    navHostController: NavHostController,
    content: LazyGridScope
) {

    // The cell count is the number of items paging currently holds; it grows as more pages arrive.
    content.items(pagingInfo.itemCount) {
        with(GridItemContent(pagingInfo, vm, navHostController)) { Item(it) }
    }

}

private fun addScrollableItems(
    items: LazyPagingItems<JsonObject>,
    dragScrollState: AutoScrollState,
    vm: HomeViewModel,
    navHostController: NavHostController,
    content: LazyListScope
) {
    // Null entries, which are placeholders not yet loaded, draw nothing. Reading items[index] also
    // signals paging that the index was accessed, which can start the next page load.
    content.items(items.itemCount) { index ->
        items[index]?.let { item ->
            ScrollableRowItemLambda(items, dragScrollState, vm, navHostController).renderItem(this, index)
        }
    }
}

@Composable
private fun gridItem(
    pagingInfo: LazyPagingItems<JsonObject>,
    vm: HomeViewModel,
    index: Int,
    navHostController: NavHostController
) {
    // Null entries draw nothing; an item without a name shows empty text.
    pagingInfo[index]?.let { item ->
        Text(text = item.get("name").asString(""), modifier = Modifier.padding(4.dp))
    }
}

@Composable
private fun menuOverlay(
    vm: HomeViewModel
) {
    // A full-screen clickable box: any tap on it sets isBusy to false, which closes the menu.
    Box(modifier = Modifier.fillMaxSize().clickable { vm.setMenuVisible(false) })
}

// The home screen's names for the browse state that BrowseViewModel holds: the selected genre,
// the side menu (isBusy), the loading overlay (isVisible) and the grid's paging item; the genres
// are the tabs, the collections the rows.
private suspend fun HomeViewModel.loadTab(defaultTitle: String) =
    coroutineScope { MainDispatchLoader(this@loadTab, defaultTitle).launchOnMain(this) }

private fun HomeViewModel.currentFilter() = focusedItem

private fun HomeViewModel.isMenuVisible() = isBusy

/**
 * The only writer of isBusy on this screen. The menu card and the refresh effect set it to true,
 * and menuOverlay sets it to false.
 */
private fun HomeViewModel.setMenuVisible(visible: Boolean) {
    isBusy = visible
}

private fun HomeViewModel.isLoading() = isVisible

/**
 * Used as a JSON store. showContents keeps the grid's PagingInfo in it under pagingInfo.
 */
private fun HomeViewModel.cache() = pendingItem

private fun HomeViewModel.tabs() = items

private fun HomeViewModel.categories() = focusedItems

/**
 * The value of this flow state is what the grid and rows collect as paging items.
 */
private fun PagingInfo.pagerFlow() = getFlowState()

// The account's menu: a new one, after a profile switch or a menu refresh, reopens the side menu.
private fun refreshKey() = MenuRepository.getInstance().getPinData()
