/*
 * Shows a live TV player screen where the video is drawn first and the controls, the search bar
 * and the genre and channel lists sit over it. The portrait layout stacks these below a 16:9 gap,
 * while the landscape layout fades them in and out. All state lives in PlayerViewModel: effects
 * keyed on currentItem, searchQuery, the reload flag and controlsVisible react to the fields that
 * the buttons and search handlers write. The search, history and favourites actions only change
 * searchQuery or filterText, and the query effect in LiveTvPlayer then does the scrolling and list
 * loading. On entry the screen reloads the source, starts the clock and plays a channel; on
 * leaving it releases the player.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.ExposedDropdownMenuDefaults
import androidx.compose.material.IconButton
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import app.sbox.kmp.moatv.browse.PlayerViewModel
import app.sbox.kmp.moatv.theme.AppColors
import app.sbox.kmp.moatv.createPlatform
import app.sbox.kmp.moatv.AppInfo
import com.sbox.common.data.DebugConfig.FeatureFlags
import com.sbox.common.player.ApiClient
import com.sbox.common.player.PlayerOverlay
import com.sbox.common.ui.ActionButton
import com.sbox.common.ui.LoadingIndicator
import com.sbox.common.ui.ProgressDefaults
import com.sbox.common.ui.AutoScrollState
import com.sbox.common.ui.autoScroll
import com.sbox.common.utils.DateFormatter
import com.sbox.common.utils.SettingsKeys
import com.sbox.common.utils.SystemBarsController
import com.sbox.common.utils.TextStyles
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.emptyChannels
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource
import io.github.alexzhirkevich.compottie.LottieCompositionSpec
import io.github.alexzhirkevich.compottie.rememberLottieComposition

@Composable
fun LiveTvPlayer(controller : NavHostController, viewModel : PlayerViewModel = viewModel { PlayerViewModel() } ) {
    // Read on every composition rather than remembered. It picks the layout and turns on the
    // three-second auto-hide of the controls.
    val isTv = createPlatform().isLandscape()
    // Keyed on Unit, so this runs once on entry. launchReload launches a child of this effect's
    // scope, so the reload is cancelled if the screen leaves composition first.
    LaunchedEffect(Unit) {launchReload(this, viewModel)}
    // Ticks lastUpdateMs once a second for the programme progress bars.
    LaunchedEffect(Unit) { ClockTickLoop(viewModel).runTick(this) }
    // On entry, plays the saved channel, or the first one when none was saved.
    LaunchedEffect(Unit) { LoadChannelTask(viewModel).runLoadChannel() }

    // On entry it sets immersive mode and the player bar mode. Clearing statusText on dispose
    // means the next submitted search counts as new, because submitSearch compares filterText
    // against statusText.
    DisposableEffect(Unit) {
        SystemBarsController.getInstance().setImmersive(true)
        SystemBarsController.getInstance().setMode(SettingsKeys.PLAYER)
        onDispose {
            viewModel.release()
            viewModel.statusText = ""
        }
    }

    // The effect below restarts only when this value differs from the one seen at the previous
    // composition.
    val reload = FeatureFlags.isEnabled()
    // Re-evaluated only when the reload flag changes. The branch chosen depends on
    // FeatureFlags.isBackground(); in the background the player is also released.
    LaunchedEffect(reload) {
        when {
            FeatureFlags.isBackground() -> {
                // Setting fullscreen makes videoScreen show its full-size layer over the player.
                viewModel.fullscreen = true
                viewModel.release()
            }
            else -> viewModel.fullscreen = false
        }
    }

    val currentItem = viewModel.currentItem
    // For each new item, it sets the title and source before playing. A
    // null item leaves all of this untouched.
    LaunchedEffect(currentItem) {
        currentItem?.let {
            viewModel.title = it["name"].asString("")
            // The same url goes to setDataSource and then to playFrom. A missing name or url falls
            // back to the empty default given to asString.
            viewModel.setDataSource(it["url"].asString(""))
            viewModel.playFrom(it["url"].asString(""))
        }
    }

    val query = viewModel.searchQuery
    // The match on channelNames is exact and case-sensitive. If no name matches, indexOfFirst
    // gives -1 and the list is not scrolled, but the category task still runs.
    LaunchedEffect(query) {
        if (query.isNotEmpty()) {
            val index = viewModel.channelNames.indexOfFirst { it == query }
            if (index >= 0) viewModel.categoryListState.scrollToItem(index)
        }
        // Loads the group names for an empty query; otherwise fills the channel list of the group.
        ScrollToCategoryTask(viewModel).runScrollToCategory()
    }

    // Restarts whenever controlsVisible changes. Each time the controls are shown on TV, the timer
    // starts again and hides them after 3000 ms. In portrait it does nothing.
    LaunchedEffect(isTv, viewModel.controlsVisible) {
        if (isTv) {
            delay(3000)
            viewModel.controlsVisible = false
        }
    }

    when {
        // Called during composition, not in an effect, so the bar settings are applied again on
        // every recomposition.
        isTv ->   SystemBarsController.getInstance().setBars(showStatusBar = false, showNavigationBar = false, darkIcons = false)
        else -> SystemBarsController.getInstance().setBars(showStatusBar = true, showNavigationBar = true, darkIcons = true)
    }

    Box(modifier = Modifier.fillMaxSize(),contentAlignment = Alignment.TopStart) {
        // Drawn first so the controls and lists are shown over the video.
        videoScreen(viewModel)
        if (!isTv)  {
            portraitScreen(controller, viewModel)
        }  else {
            landscapeScreen(controller, viewModel)
        }

    }
}

/**
 * The top bar carries two start paddings, 8 dp and then 8 dp more, so it sits 16 dp from the left
 * and 8 dp from the right. The 16:9 gap is width times 0.5625 high; for example, a 400 dp wide
 * screen leaves 225 dp. The channel list takes whatever height is left through weight(1f).
 */
@Composable
private fun portraitScreen(controller: NavHostController, viewModel: PlayerViewModel) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start

    ) {
        TopBar(controller, viewModel, modifier = Modifier
            .padding(start = 8.dp, top = 5.dp, end = 8.dp, bottom = 5.dp)
            .fillMaxWidth()
            .padding(start = 8.dp))
        // Keeps room for the video, which is drawn over this layout
        Box(modifier = Modifier.aspectRatio(1920f / 1080f))
        Spacer(modifier = Modifier.height(5.dp))
        genreList(viewModel)
        Spacer(modifier = Modifier.height(1.dp))
        channelList(controller, viewModel, modifier = Modifier
            .fillMaxWidth()
            .weight(1f))
    }
}

@Composable
private fun landscapeScreen(controller: NavHostController, viewModel: PlayerViewModel) {
    // These four values are remembered outside AnimatedVisibility, so they keep their last values
    // while the controls are faded out.
    var channelListText by remember { mutableStateOf("") }
    var nowPlayingText by remember { mutableStateOf("") }
    var startTime by remember { mutableStateOf(0L) }
    var endTime by remember { mutableStateOf(0L) }
    // Kept as a MutableState so that timeProgressBar can write the computed fraction into it and
    // read it back.
    val progress = remember { mutableStateOf(0f) }
    // Because lastUpdateMs ticks once a second, this refreshes the channel and now-playing text
    // and the start and end times every second. It also refreshes them when the channel changes.
    // loadChannelTask returns a function, which the trailing () invokes.
    LaunchedEffect(viewModel.currentItem, viewModel.lastUpdateMs) {
        loadChannelTask(viewModel, { channelListText = it },
            { nowPlayingText = it },
            { startTime = it },
            { endTime = it })()
    }

    AnimatedVisibility(
        visible = viewModel.controlsVisible,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            TopBar(controller, viewModel, modifier = Modifier.fillMaxWidth())
            genreList(viewModel)
            channelList(controller, viewModel, modifier = Modifier
                .fillMaxWidth()
                .weight(1f))
            Text(text = channelListText, color = AppColors.textWhiteMuted)
            Text(text = nowPlayingText, color = AppColors.textWhiteMuted)
            timeProgressBar(viewModel, startTime, endTime, progress)
        }
    }
}

private fun navigateBack(controller: NavHostController) {
    controller.navigateUp()
}

@Composable
internal fun TopBar(controller: NavHostController, viewModel: PlayerViewModel, modifier: Modifier) {

    Column(modifier = Modifier) {
        Row(
            modifier = modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            ActionButton(onClick = { navigateBack(controller) })
            Spacer(modifier = Modifier.width(5.dp))
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                searchBar(viewModel, onSearch = { applySearch(viewModel) })
            }
            IconButton(onClick = { showHistory(viewModel) }) {
                HistoryIconContent(viewModel)
            }
            IconButton(onClick = { showFavorites(viewModel) }) {
                FavoriteIconContent(viewModel)
            }
        }
    }
}

@OptIn(androidx.compose.material.ExperimentalMaterialApi::class)
@Composable
private fun searchBar( viewModel: PlayerViewModel, onSearch: () -> Unit) {
    Box(
        modifier = Modifier
            .clip(CircleShape)
            .background(AppColors.textWhiteMuted.copy(alpha = 0.7f))
            .fillMaxWidth()
            .height(54.dp)
    ) {
        val focusRequester     = remember { FocusRequester() }
        val focusManager       = LocalFocusManager.current
        val keyboardController = LocalSoftwareKeyboardController.current
        // Hides the soft keyboard when the search bar leaves composition, so it does not stay open
        // after navigating away.
        DisposableEffect(Unit) {
            onDispose {
                keyboardController?.hide()
            }
        }
        // Runs onSearch whenever filterText becomes empty, which includes the first composition if
        // it starts empty. Clearing the field therefore resets the search without pressing the
        // search key.
        LaunchedEffect(viewModel.filterText) {
            if (viewModel.filterText.isEmpty()) onSearch()
        }

        val textFieldColors = ExposedDropdownMenuDefaults.textFieldColors(
            textColor = Color.Black,
            disabledTextColor = Color.LightGray,
            backgroundColor = Color.Transparent,
            cursorColor = AppColors.accentPurpleDark,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent
        )

        // In onValueChange, text that is only whitespace is stored as an empty string; for
        // example, "  " becomes "" and fires the effect above. Other text is stored untrimmed, so
        // " news" keeps its leading space. The title mirrors the field.
        TextField(
            value = viewModel.filterText,
            onValueChange = { value ->
                viewModel.filterText = value.takeIf { it.trim().isNotEmpty() } ?: ""
                viewModel.title = viewModel.filterText

            },
            modifier = Modifier
                .fillMaxSize()
                .focusRequester(focusRequester),
            placeholder = { PlayerLambdas.searchHintLambda() },
            trailingIcon = { LiveTvSearchBarContent(viewModel, focusManager, onSearch).render() },
            keyboardOptions = KeyboardOptions(
                autoCorrect = true,
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Search
            ),
            keyboardActions = KeyboardActions(onSearch = {
                submitSearch(focusManager, viewModel, onSearch)()
            }),
            singleLine = true,
            colors = textFieldColors
        )
    }
}

/**
 * The query is read before anything is changed. With non-empty filter text and a query other than
 * "*", searchQuery becomes the first channel name, or "*" when channelNames is empty. Either way,
 * findChannelIndex receives the earlier query, not the new one. For example, with query "*hist",
 * filter "abc" and names [News, Sport], searchQuery becomes "News" and findChannelIndex gets
 * "*hist".
 */
private fun applySearch(viewModel: PlayerViewModel) {
    val query = viewModel.searchQuery
    if (viewModel.filterText.isNotEmpty() && query != "*") {
        viewModel.muted = true
        viewModel.ready = true
        viewModel.searchQuery = viewModel.channelNames.getOrElse(0) { "*" }
    }
    viewModel.findChannelIndex(query)
}

/**
 * Returns a lambda rather than running at once, so the keyboard action calls it with (). Clearing
 * focus ends editing. onSearch runs only when the text differs from statusText, so submitting the
 * same text twice searches once.
 */
private fun submitSearch(
    focusManager: FocusManager,
    viewModel: PlayerViewModel,
    onSearch: () -> Unit
) = {
    focusManager.clearFocus()
    viewModel.title = viewModel.filterText
    if (viewModel.filterText != viewModel.statusText) {
        viewModel.statusText = viewModel.filterText
        onSearch()
    }
}

/**
 * Setting searchQuery to the "*hist" marker restarts the query effect in LiveTvPlayer, which does
 * the rest.
 */
private fun showHistory(viewModel: PlayerViewModel) {
    viewModel.ready = true
    viewModel.searchQuery = "*hist"
}

/**
 * Like showHistory, but sets the "*fav" marker.
 */
private fun showFavorites(viewModel: PlayerViewModel) {
    viewModel.ready = true
    viewModel.searchQuery = "*fav"
}

/**
 * Stacks four layers in order: the player overlay, the TV loading indicator, an empty full-size
 * layer shown while fullscreen, and the Lottie animation shown while loading. The animation is
 * built from files/loading.json, whose bytes are read inside the remembered composition lambda.
 */
@Composable
internal fun videoScreen(viewModel: PlayerViewModel) {
    val composition =
        rememberLottieComposition { LottieCompositionSpec.JsonString(Res.readBytes("files/loading.json").decodeToString()) }

    val coroutineScope = rememberCoroutineScope()
    val isTv = createPlatform().isLandscape()
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopEnd) {
        Box(modifier = viewModel.contentModifier) {
            val interactionSource = remember { MutableInteractionSource() }
            // A tap with no ripple starts a reload and the ToggleFlagAction as two separate
            // coroutines in the remembered scope. Player events are passed to onPlayerState.
            PlayerOverlay(
                modifier = Modifier.fillMaxSize().clickable(interactionSource = interactionSource, indication = null, onClick = { launchReload(coroutineScope, viewModel); coroutineScope.launch(block = ToggleFlagAction(viewModel)) }),
                dataSource = viewModel.dataSource,
                onEvent = { viewModel.onPlayerState(it) },
            )

            // On TV, the indicator is shown exactly while the controls are hidden.
            if (isTv && !viewModel.controlsVisible) {
                LoadingIndicator()
            }
            AnimatedVisibility(
                visible = viewModel.fullscreen,
                enter = fadeIn(),
                exit = fadeOut()
            ) {   Box(modifier = Modifier.fillMaxSize()) }

            AnimatedVisibility(
                visible = viewModel.loading,
                enter = fadeIn(),
                exit = fadeOut()
            ) {   with(LottieOverlay(composition)) { renderLottie() } }
        }
    }
}

/**
 * Is launched both on entry and on every tap of the video. The steps run in order in one
 * coroutine, so the list scrolls back to the top only after runScrollToCategory has returned.
 */
private fun launchReload(coroutineScope: CoroutineScope, viewModel: PlayerViewModel) {
    coroutineScope.launch {
        viewModel.setDataSource(ApiClient.loadUrl)
        viewModel.searchQuery = ""
        // Takes the playing channel's group again, so the reset query shows its channels.
        ScrollToCategoryTask(viewModel).runScrollToCategory()
        viewModel.categoryListState.scrollToItem(0)
    }
}

@Composable
internal fun channelList(
    controller: NavHostController,
    viewModel: PlayerViewModel, modifier: Modifier) {
    // When there are no channels, the message is drawn under an empty LazyColumn, which is still
    // composed. Rows are addressed by index only.
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        if (viewModel.filteredChannels.isEmpty()) {
            Text(
                text = stringResource(Res.string.emptyChannels),
                color = AppColors.textWhiteMuted.copy(alpha = 0.3f),
                fontSize = TextStyles.scaledSp(20),
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
        }
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = viewModel.categoryListState
        ) {
            items(viewModel.filteredChannels.size) { index ->
                ChannelListItem(viewModel, controller).drawItem(this, index)
            }
        }
    }
}

@Composable
private fun genreList(viewModel: PlayerViewModel) {
    // Compared exactly with "Desktop" and remembered, so it is checked once. Auto-scrolling of the
    // genre row is switched on only on desktop.
    val isDesktop = remember { AppInfo.getPlatform().equals("Desktop") }
    val coroutineScope = rememberCoroutineScope()
    // Created once without keys, so a later change to ProgressDefaults.autoScrollSpeed is not picked up here.
    val scrollState = remember { AutoScrollState(viewModel.channelListState, coroutineScope, ProgressDefaults.autoScrollSpeed) }
    LazyRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 0.dp, top = 4.dp, end = 0.dp, bottom = 4.dp)
            .then(if (isDesktop) Modifier.autoScroll(scrollState) else Modifier),
        state = viewModel.channelListState
    ) {
        // There is one row item per channel name; GenreListItem draws the item at each index.
        items(viewModel.channelNames.size) { index ->
            GenreListItem(viewModel).renderItem(this, index)
        }
    }
}

/**
 * Draws the start time, a red progress bar that takes the remaining width, and the end time. The
 * bar reads the fraction that the effect writes into progress.
 */
@Composable
internal fun timeProgressBar(
    viewModel     : PlayerViewModel,
    startTime:Long,
    endTime:Long,
    progress      :MutableState<Float>
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 50.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = DateFormatter.format(startTime),
            color = AppColors.textWhiteMuted,
            fontSize = TextStyles.scaledSp(12),
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.width(15.dp))
        LaunchedEffect(viewModel.lastUpdateMs, startTime, endTime) {
            // Keeping the duration at least 1 ms avoids division by zero. With start and end both
            // 1000 and a clock of 1500, the result is 500 / 1, which is clamped to 1. A clock
            // before the start gives a negative share, which is clamped to 0.
            val totalDuration = (endTime - startTime).coerceAtLeast(1L)
            // Progress is the elapsed share of the start to end window: with start 1000, end 5000
            // and a clock of 2000 it is 1000 / 4000 = 0.25. It is recomputed when
            // viewModel.lastUpdateMs changes, once a second, and when the window changes.
            val elapsed = viewModel.lastUpdateMs - startTime
            progress.value = (elapsed.toFloat() / totalDuration).coerceIn(0f, 1f)
        }
        LinearProgressIndicator(
            progress = progress.value,
            modifier = Modifier
                .weight(1f)
                .height(5.dp)
                .clip(CircleShape),
            color = Color.Red,
            backgroundColor = Color.White
        )

        Spacer(modifier = Modifier.width(15.dp))
        Text(
            text = DateFormatter.format(endTime),
            color = AppColors.textWhiteMuted,
            fontSize = TextStyles.scaledSp(12),
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center
        )
    }
}
