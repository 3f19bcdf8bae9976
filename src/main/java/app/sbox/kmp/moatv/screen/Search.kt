package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuDefaults
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import app.sbox.kmp.moatv.browse.SearchViewModel
import app.sbox.kmp.moatv.channels.MenuRepository
import app.sbox.kmp.moatv.model.FlowState
import app.sbox.kmp.moatv.AppInfo
import app.sbox.kmp.moatv.theme.AppColors
import com.sbox.common.json.JsonObject
import com.sbox.common.storage.ConfigStore
import com.sbox.common.ui.ActionButton
import com.sbox.common.ui.AutoScrollState
import com.sbox.common.ui.LottieAnimationSpec
import com.sbox.common.ui.LoaderView
import com.sbox.common.ui.ProgressDefaults
import com.sbox.common.ui.autoScroll
import com.sbox.common.utils.SystemBarsController
import com.sbox.common.utils.TextStyles.scaledSp
import io.github.alexzhirkevich.compottie.LottieComposition
import io.github.alexzhirkevich.compottie.LottieCompositionResult
import io.github.alexzhirkevich.compottie.LottieCompositionSpec
import io.github.alexzhirkevich.compottie.rememberLottieComposition
import moatv.composeapp.generated.resources.Res

/**
 * Composable screen for Search.
 *
 * Displays the full user interface for Search and reacts to the current UI state for rendering and interaction callbacks.
 *
 * @param controller Navigation controller used to leave or switch between MOA TV screens.
 * @param searchViewModel Screen-scoped state holder that exposes the search state and handles search actions.
 */
@Composable
fun Search(
    controller: NavHostController,
    searchViewModel: SearchViewModel = viewModel { createSearchViewModel(this) }) {

    // Remembered, so it stays false after the first pass and the screen settings are configured
    // once per entry into composition, not on every recomposition.
    val initialPrimary = remember { mutableStateOf(true)}

    if (isSearchActive(initialPrimary)) {
        SystemBarsController.getInstance().setBars(true, true, true)
        setSearchActive(initialPrimary, false)
    }

    // The true key never changes, so the filter state is persisted once when the screen enters
    // composition.
    LaunchedEffect(true) {
        searchViewModel.persistFilterState()
    }

    // The rows are built only while this list is empty, so later recompositions reuse the filled
    // list instead of appending the same rows again.
    val searchResults: MutableList<JsonObject> = searchViewModel.searchResults

    if (searchResults.isEmpty()) {
        val menus = MenuRepository.getInstance().getPinData()
            .get("menu")

        (menus.value() as? ArrayList<JsonObject> ?: arrayListOf()).forEach {
            // Each menu entry is wrapped on its own, so a bad entry drops only itself and the rest
            // still become rows.
            try {
                // Adult-only entries are skipped unless adult content is allowed.
                if (!it.get("isAdult").asBoolean(false) ||
                    ConfigStore.isAdultAllowed()) {
                    val name = it.get("name").asString()
                    val type = it.get("type").asString().lowercase()

                    // Both sides are lowercased, so the type match ignores case; "XtreamLive" and
                    // "xtreamlive" are treated the same.
                    if (type == "xtreamLive".lowercase()) {
                        val useLiveSearch = MenuRepository.getInstance().getHomeInfo().get("useLiveSearch")
                            .asBoolean()

                        if (!useLiveSearch) {
                            return@forEach
                        }

                    } else if (type == "group".lowercase()) {
                        try{
                            (it.get("collections").value() as? ArrayList<JsonObject> ?: arrayListOf()).forEach {
                                try {
                                    val addonId = it.get("addonId").asString()
                                    // An unknown addonId makes the lookup throw here. The
                                    // surrounding catch then drops only this collection.
                                    val item = MenuRepository.getInstance().getAddons()[addonId]!!

                                    // Only addons that report search support get a row; the rest
                                    // are left out silently.
                                    if (item.isSearchSupported()) {
                                        searchResults.add(JsonObject().apply {
                                            put("name", it.get("name").asString())           // title of this section
                                            put("type", "search")
                                            put("addonId", addonId) // which addon to use for data
                                            // Each row gets its own FlowState, so rows keep
                                            // separate paging progress.
                                            put("pagingInfo", FlowState())
                                        })
                                    }
                                } catch (ie: Exception) {
                                    /// Ignore exceptions
                                }
                            }
                        } catch (ie: Exception) {
                            /// Ignore exceptions
                        }

                        // This ends the group's turn so it is not also handled below as a single
                        // addon entry.
                        return@forEach
                    }

                    // Any other type maps to exactly one row, using the menu entry's own name and
                    // addonId.
                    try {
                        val addonId = it.get("addonId").asString()
                        // A missing addon throws here and the entry is skipped by the catch below.
                        val item = MenuRepository.getInstance().getAddons()[addonId]!!

                        if (item.isSearchSupported()) {
                            searchResults.add(JsonObject().apply {
                                put("name", name)           // title of this section
                                put("type", "search")
                                put("addonId", addonId) // which addon to use for data
                                put("pagingInfo", FlowState())
                            })
                        }
                    } catch (ig: Exception) {
                        /// Ignore
                    }
                }
            } catch (e: Exception) {
                /// Ignored
            }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.backgroundDark)
    ) {
        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            topBar(controller, searchViewModel)
            showContents(controller, searchViewModel)
        }
    }
}

/**
 * Renders the screen-level header and primary action controls.
 *
 * @param controller Navigation controller used by this header when handling back navigation.
 * @param searchViewModel Screen-scoped state holder that provides header state and actions.
 */
@Composable
private fun topBar(
    controller: NavHostController,
    searchViewModel: SearchViewModel) {
    Column(modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start) {
        // The two padding calls add up: 8dp outer plus 8dp inner gives 16dp on the start and end,
        // with 12dp on top and 4dp below.
        Row(
            modifier = Modifier
                .padding(start = 8.dp, top = 12.dp, end = 8.dp, bottom = 4.dp)
                .fillMaxWidth()
                .padding(start = 8.dp, end = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            ActionButton {
                navigateBack(controller)
            }

            Spacer(modifier = Modifier.width(5.dp))

            // Weight 1f lets the search bar fill whatever width is left after the back button and
            // the 5dp spacer.
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.TopStart
            ) {
                // Every changed query calls search() on the view model, which reloads the rows.
                searchBar(searchViewModel) {
                        resetSearch(searchViewModel)
                    }
            }
        }
    }
}

/**
 * Composable screen for Search Bar.
 *
 * Displays the full user interface for Search Bar and reacts to the current UI state for rendering and interaction callbacks.
 *
 * @param searchViewModel Screen-scoped state holder that exposes the search bar state and handles search bar actions.
 * @param onSearch Callback invoked when the query should be applied after search edits changes.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun searchBar(searchViewModel: SearchViewModel,
                      onSearch: () -> Unit) {
    val modifier = Modifier
        .clip(CircleShape)
        .background(AppColors.textWhiteMuted.copy(alpha = 0.7f))
        .fillMaxWidth()
        .height(54.dp)

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // The text starts empty each time the search bar enters composition, even if the view
        // model still holds an earlier query.
        val searchText = remember { mutableStateOf("") }
        val focusRequester = remember { FocusRequester() }
        val focusManager = LocalFocusManager.current
        val keyboardController = LocalSoftwareKeyboardController.current

        // The Unit key means nothing runs on start. Only the dispose callback matters, hiding the
        // keyboard when the search bar leaves composition.
        DisposableEffect(Unit) {
            hideKeyboardEffect(keyboardController, this)
        }

        // Keyed on the text, so this runs on first composition and again after every edit,
        // searching as the user types. The body does not suspend, so a restart on the next
        // keystroke never cuts it off halfway.
        LaunchedEffect(getSearchText(searchText)) {
            searchViewModel.apply {
                keyword = getSearchText(searchText)

                // The secondary query holds the last text that was searched. Comparing against it
                // stops a repeat search for the same text, including the empty text on first
                // composition when nothing was searched yet.
                if (getSearchText(searchText) != secondaryQuery) {
                    secondaryQuery = getSearchText(searchText)

                    onSearch()
                }
            }
        }

        TextField(
            value = getSearchText(searchText),
            onValueChange = {
                setSearchText(searchText, when {
                    // Whitespace-only input collapses to the empty string, while other input is
                    // kept as typed. For example "   " becomes "" but " news " stays " news " with
                    // its spaces.
                    it.trim().isNotEmpty() -> it
                    else -> ""
                })

                searchViewModel.keyword = getSearchText(searchText)
            },
            modifier = Modifier
                .fillMaxSize()
                .focusRequester(focusRequester),
            textStyle = TextStyle(fontWeight = FontWeight.Medium),
            placeholder = {
                Text(text = "Search")
            },
            trailingIcon = {
                IconButton(onClick = {
                    onSearchAction(focusManager, searchViewModel, onSearch, searchText)
                }) {
                    Icon(imageVector = Icons.Filled.Search, contentDescription = null)
                }
            },
            keyboardOptions = KeyboardOptions(
                autoCorrect = true,
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Search
            ),
            keyboardActions = KeyboardActions(
                onSearch = {
                    focusManager.clearFocus()

                    searchViewModel.keyword = getSearchText(searchText)

                    if (getSearchText(searchText) != searchViewModel.secondaryQuery) {
                        // These are the same steps as onSearchAction: clear focus, store the
                        // query, and search only if the text changed.
                        searchViewModel.secondaryQuery = getSearchText(searchText)

                        onSearch()
                    }
                }
            ),
            singleLine = true,
            colors = ExposedDropdownMenuDefaults.textFieldColors(
                textColor = Color.Black,
                disabledTextColor = Color.LightGray,
                backgroundColor = Color.Transparent,
                cursorColor = AppColors.errorRed,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent
            ),
        )
    }
}

/**
 * Renders the main content for the screen, grid, list, overlay, or empty state.
 *
 * @param controller Navigation controller used by the nested content when opening detail screens.
 * @param searchViewModel Screen-scoped state holder that provides the content state and actions.
 */
@Composable
private fun showContents(
    controller: NavHostController,
    searchViewModel: SearchViewModel) {
    // The list state comes from the view model, so the vertical scroll position is owned there and
    // not by this composable.
    val listState = searchViewModel.listState

    LazyColumn(
        modifier = Modifier
            .padding(horizontal = 2.dp)
            .fillMaxSize(),
        listState
    ) {
        buildContents(searchViewModel, controller, this)
    }
}

/**
 * Composable screen for Scrollable Row Items.
 *
 * Displays the full user interface for Scrollable Row Items and reacts to the current UI state for rendering and interaction callbacks.
 *
 * @param controller Navigation controller passed on to the row items.
 * @param searchViewModel Screen-scoped state holder that exposes the search state and handles search actions.
 * @param item The menu item being edited, displayed, or previewed by this component.
 * @param items Current MOA TV collection rendered by this component.
 */
@Composable
internal fun renderRowItems(
    controller: NavHostController,
    searchViewModel: SearchViewModel,
    item: JsonObject,
    items: LazyPagingItems<*>) {
    // Remembered, so the platform check runs once. This also keeps the choices below fixed across
    // recompositions.
    val isDesktop = remember { AppInfo.getPlatform() == "Desktop" }
    // The animation is read from the bundled files/loading.json. Its value stays null until it has
    // loaded, and until then nothing is drawn.
    val composition = rememberLottieComposition {
        LottieCompositionSpec.JsonString(Res.readBytes("files/loading.json").decodeToString())
    }

    Box(
        modifier = Modifier.wrapContentSize(),
        contentAlignment = Alignment.Center
    ) {
        // Only the refresh state decides what shows. Loading shows the animation, an error shows
        // nothing, and a finished load with zero items also shows nothing, so empty rows take no
        // space.
        when (items.loadState.refresh) {
            is LoadState.Loading -> {
                // With an empty keyword no animation is shown, so rows stay blank before anything
                // has been searched.
                if (searchViewModel.keyword.isNotEmpty()) {
                    Box(
                        modifier = Modifier.fillMaxWidth().height(160.dp),
                        contentAlignment = Alignment.Center) {
                        getComposition(composition)?.let {
                            Box(
                                modifier = Modifier.fillMaxSize(),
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
            }

            is LoadState.Error -> {}
            is LoadState.NotLoading -> {
                if (items.itemCount > 0) {
                    Column(
                        modifier = Modifier.wrapContentSize(),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // The title falls back from name to title to label, and ends as an empty
                        // string if none of them is set.
                        val title = item.get("name").asString("").ifEmpty {
                            item.get("title").asString("").ifEmpty {
                                item.get("label").asString("")
                            }
                        }

                        Text(
                            text = title,
                            modifier = Modifier
                                .padding(start = 4.dp, top = 8.dp, end = 4.dp, bottom = 4.dp),
                            color = AppColors.pureWhiteOpaque,
                            fontSize = scaledSp(20),
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center
                        )

                        val listState = rememberLazyListState()
                        val scope = rememberCoroutineScope()
                        val scroller = remember { AutoScrollState(listState, scope, ProgressDefaults.autoScrollSpeed) }
                        // Only on desktop is the row driven by the scroller's list state and
                        // autoScroll modifier. On other platforms the row scrolls with its own
                        // separate state.
                        val effectiveListState = when {
                        isDesktop -> listState
                        else -> rememberLazyListState()
                    }
                        val baseListModifier = Modifier.fillMaxWidth()
                        val listModifier = when {
                        isDesktop -> baseListModifier.then(Modifier.autoScroll(scroller))
                        else -> baseListModifier
                    }

                        LazyRow(
                            modifier = listModifier,
                            state = effectiveListState
                        ) {
                            buildRowItems(items, scrollerState = scroller, searchViewModel, controller, this)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Handles navigate back for the component state or collection owned by this composable.
 *
 * @param controller Navigation controller used by this screen when handling back navigation.
 */
private fun navigateBack(controller: NavHostController) {
    controller.navigateUp()
}

/**
 * Handles reset search for the component state or collection owned by this composable.
 *
 * @param searchViewModel Screen-scoped state holder that exposes the search state and handles search actions.
 */
private fun resetSearch(searchViewModel: SearchViewModel) {
    searchViewModel.search()
}

/**
 * Handles is search active for the component state or collection owned by this composable.
 *
 * @param state Mutable compose state backing the current interaction or screen state.
 */
private fun isSearchActive(state: MutableState<Boolean>): Boolean = state.value

/**
 * Handles set search active for the component state or collection owned by this composable.
 *
 * @param state Mutable compose state backing the current interaction or screen state.
 * @param value Value being applied by the action, lookup, or data update.
 */
private fun setSearchActive(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Provides the initial view model instance for Search.
 *
 * @param extras Creation extras passed by the view model factory.
 * @return The initial view model instance for Search.
 */
private fun createSearchViewModel(extras: CreationExtras): SearchViewModel {
    return SearchViewModel()
}

/**
 * Handles release the software keyboard for this compose lifecycle.
 *
 * @param keyboardController Platform keyboard controller used to show or hide the on-screen keyboard.
 * @param scope Disposable effect scope that registers the dispose callback.
 * @return The result produced by this operation.
 */
private fun hideKeyboardEffect(
    keyboardController: SoftwareKeyboardController?,
    scope: DisposableEffectScope): DisposableEffectResult {
    // The keyboard is hidden on dispose. When there is no keyboard controller, nothing happens.
    return scope.onDispose {
        keyboardController?.hide()
    }
}

/**
 * Handles on search action for the component state or collection owned by this composable.
 *
 * @param focusManager Shared full focus manager value used by Search.
 * @param searchViewModel Screen-scoped state holder that exposes the search state and handles search actions.
 * @param onSearch Callback invoked when the query should be applied after search edits changes.
 * @param searchText Mutable text state owned by the search field or filter input.
 */
private fun onSearchAction(
    focusManager: FocusManager,
    searchViewModel: SearchViewModel,
    onSearch: () -> Unit,
    searchText: MutableState<String>) {
    // Focus is cleared before searching so the field stops taking input once the query is
    // submitted.
    focusManager.clearFocus()

    searchViewModel.keyword = getSearchText(searchText)

    // Only search again when the submitted query changed.
    if (getSearchText(searchText) != searchViewModel.secondaryQuery) {
        searchViewModel.secondaryQuery = getSearchText(searchText)

        onSearch()
    }
}

/**
 * Builds the scrollable content for this compose surface when the view is not in an empty state.
 *
 * @param searchViewModel Screen-scoped state holder that provides the list content state and actions.
 * @param controller Navigation controller passed on to the rendered rows.
 * @param scope LazyListScope receiver used to emit the row items.
 */
private fun buildContents(
    searchViewModel: SearchViewModel,
    controller: NavHostController,
    scope: LazyListScope) {
    // Empty result entries are skipped and produce no row.
    searchViewModel.searchResults.forEachIndexed { i, it ->
        if (!it.isEmpty()) {
            // Each row is its own lazy item, so its paging flow is collected only while that row
            // is composed.
            scope.item {
                val items = searchViewModel.getPagingFlow(it).collectAsLazyPagingItems()
                renderRowItems(controller, searchViewModel, it, items)
            }
        }
    }
}

/**
 * Handles get composition for the component state or collection owned by this composable.
 *
 * @param composition Lottie composition instance used by the animation renderer.
 * @return The get composition produced by this operation.
 */
private fun getComposition(composition: LottieCompositionResult): LottieComposition? = composition.value

/**
 * Builds the scrollable content for this compose surface when the view is not in an empty state.
 *
 * @param items Current MOA TV collection rendered by this component.
 * @param scrollerState Scroller shared by the row items.
 * @param searchViewModel Screen-scoped state holder that provides the list content state and actions.
 * @param controller Navigation controller passed on to the row items.
 * @param scope LazyListScope receiver used to emit the row items.
 */
private fun buildRowItems(
    items: LazyPagingItems<*>,
    scrollerState: AutoScrollState,
    searchViewModel: SearchViewModel,
    controller: NavHostController,
    scope: LazyListScope) {
    // One slot is created per item count the paging data reports, and each card is built from its
    // index.
    scope.items(items.itemCount) { i ->
        PagedItemContent(items as LazyPagingItems<JsonObject>, scrollerState, searchViewModel, controller).PagedItem(this, i)
    }
}

/**
 * Handles get search text for the component state or collection owned by this composable.
 *
 * @param state Mutable compose state backing the current interaction or screen state.
 * @return The get search text produced by this operation.
 */
private fun getSearchText(state: MutableState<String>) = state.value

/**
 * Handles set search text for the component state or collection owned by this composable.
 *
 * @param state Mutable compose state backing the current interaction or screen state.
 * @param value Value being applied by the action, lookup, or data update.
 */
private fun setSearchText(state: MutableState<String>, value: String) {
    state.value = value
}

