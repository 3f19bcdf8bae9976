/*
 * Builds the details screen for a playable item: a video player at the top, the item's title,
 * year, length, plot, genre and actor lines, a watch-progress bar, a scrolling list of related
 * rows and a back button. ContentDetails does the setup first. It calls SystemBarsController once,
 * starts the playback and aspect-ratio coroutines, puts a LazyListState on the PlaybackViewModel
 * if it has none, and stops playback when the screen leaves composition. It then stacks the
 * player, one of two layouts chosen by CardDimensions.isLandscape, and the back overlay, in that
 * order. Both layouts read every value from the same view model and share the rule that a text
 * title replaces the brand art image once that image fails to load.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavHostController
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.bgMask1
import moatv.composeapp.generated.resources.bgMask2
import moatv.composeapp.generated.resources.bgMask3
import moatv.composeapp.generated.resources.favorites
import moatv.composeapp.generated.resources.genreLabel
import moatv.composeapp.generated.resources.history
import moatv.composeapp.generated.resources.settings
import moatv.composeapp.generated.resources.urlLabel
import app.sbox.kmp.moatv.createPlatform
import app.sbox.kmp.moatv.browse.PlaybackViewModel
import app.sbox.kmp.moatv.channels.MenuRepository
import app.sbox.kmp.moatv.model.ProgressState
import app.sbox.kmp.moatv.AppInfo
import app.sbox.kmp.moatv.theme.AppColors
import com.skydoves.landscapist.coil3.CoilImage
import com.skydoves.landscapist.ImageOptions
import com.sbox.common.json.JsonObject
import com.sbox.common.player.PlayerOverlay
import com.sbox.common.utils.CardDimensions
import com.sbox.common.utils.SystemBarsController
import com.sbox.common.utils.TextStyles
import com.sbox.common.ui.ActionButton
import io.github.alexzhirkevich.compottie.LottieCompositionSpec
import io.github.alexzhirkevich.compottie.rememberLottieComposition
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource

/**
 * The default PlaybackViewModel comes from the viewModel() factory, so it is scoped to the current
 * ViewModelStoreOwner and outlives recompositions; a caller may pass its own instance instead.
 */
@Composable
fun ContentDetails(navController: NavHostController,viewModel: PlaybackViewModel = viewModel(factory = viewModelFactory {
    initializer {
        PlaybackViewModel()
    }
}) ) {
    // Read again on every composition. When the Boolean changes, the LaunchedEffect keyed on it
    // restarts with the new value. The layout itself is chosen from CardDimensions.isLandscape,
    // which is read separately.
    val targetAspectRatio = createPlatform().isLandscape()
    // One-shot guard: the flag is remembered and cleared right after the call, so setBars runs on
    // the first composition of this screen and not on later recompositions.
    val numVisible = remember { mutableStateOf(true) }
    if(numVisible.value) {
        SystemBarsController.getInstance().setBars(true,true,true)
        numVisible.value = false
    }
    // Keyed on playerData, so a new item cancels the running coroutine and starts
    // PlaybackToggleLambda again in this effect's scope.
    LaunchedEffect(viewModel.playerData) {
        PlaybackToggleLambda(viewModel)(this)
    }

    // Both branches pass the same Boolean that the key holds. The effect restarts only when that
    // value changes, for example from true to false.
    LaunchedEffect(targetAspectRatio) {
        if(targetAspectRatio){
            ContentAspectRatioEffect(true, viewModel)(this)
        }else{
            ContentAspectRatioEffect(false, viewModel)(this)
        }
    }
    // The state is stored on the view model, so later compositions skip this call and reuse the
    // same instance. ScrollableRowItems dereferences it with !!, which relies on this assignment
    // having run first.
    if(viewModel.listState==null){
        viewModel.listState = rememberLazyListState()
    }
    Box(modifier = Modifier.fillMaxSize().background(AppColors.backgroundDark)){
        // Keyed on Unit, so onDispose runs once, when this screen leaves composition, and playback
        // stops when the user navigates away.
        DisposableEffect(Unit) {
            onDispose {
                viewModel.stopPlayback()
            }
        }
        // The outer backgroundDark fill shows only in the two rounded top corners. Everything
        // else is drawn on black.
        Box(modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp)).background(Color.Black)){
            // Draw order matters here: the player goes first and the layout's text and rows are
            // drawn over it.
            videoScreen(viewModel)
            if(!CardDimensions.isLandscape.value){
                PortraitContents(navController,viewModel)
            }else{
                LandscapeContents(navController,viewModel)
            }
        }

        // Placed last and outside the clipped black Box, so the back button draws over the player
        // and both layouts and is not cut by the rounded corners.
        Overlay(navController,viewModel)
    }


}

@Composable
private fun Overlay(
    navController: NavHostController,
    viewModel: PlaybackViewModel
) {
    // The back button sits 16 dp from the top-left corner, and a click pops one destination with
    // navigateUp.
    Box(modifier = Modifier.padding(start = 16.dp, top = 16.dp), contentAlignment = Alignment.TopStart) {
        ActionButton(
            onClick = {
                navController.navigateUp()
            }
        )
    }
}

//moving progress bar
@Composable
private fun WatchingProgressBar(viewModel: PlaybackViewModel) {
    // Fetched on every recomposition of the bar. The running updater keeps the instance it
    // captured when its effect started.
    val apiClient = MenuRepository.getInstance().getWatchProgress(viewModel.playerData)
    // --- Extraction for Progress Logic ---
    val progressData = try {
        // Any exception from the lookup ends in the catch, and so does a WatchingData value that
        // is not a ProgressState. The bar therefore always gets a ProgressState, and a bad value
        // falls back to a default one.
        val containerData = viewModel.playerData
            .get("WatchingData")
            .value()
        if (containerData !is ProgressState) {
            throw IllegalArgumentException("Value is not of type " + ProgressState::class.simpleName + ": " + containerData)
        }
        containerData
    } catch (e: Exception) {
        ProgressState()
    }

    // --- Animation for Progress Bar ---
    val progressObjState = remember {
        // Target of the animation. It starts at 0f, so the first progress value animates up from
        // empty.
        mutableStateOf(0f)
    }

    // Tweens over 800 ms from the value now shown to progressObjState. A change from 0f to 0.4f
    // glides across the bar instead of snapping.
    val animatedProgress = animateFloatAsState(
        progressObjState.value,
        animationSpec = tween(
            durationMillis = 800
        )
    )

    // Restarts only when progress changes. A new client or ProgressState with the same progress
    // keeps the running updater. The updater is given progressObjState, which is the only state
    // the animation follows.
    LaunchedEffect(progressData.progress) {
        WatchProgressUpdater(progressData, apiClient, progressObjState).runScoped(this)
    }
    // --- End Animation logic ---

    AnimatedVisibility(
        visible = progressData.progress != -1f,
        enter =fadeIn(),
        exit = fadeOut()
    ) {
        // Shown only while progress is not -1f, with fades in and out; 0f still shows the bar. The
        // content receives the animated State object rather than a single value.
        WatchingProgressBarContent(animatedProgress).Content(this)
    }
}


//Portrait view
@Composable
private fun PortraitContents(
    navController: NavHostController,
    viewModel: PlaybackViewModel
){
    // Resolved here so the title mapping below can put localized labels in place of the special
    // names.
    val favtext = stringResource(Res.string.favorites)
    val histext = stringResource(Res.string.history)
    val settingstext = stringResource(Res.string.settings)

    // True means the text title is shown instead of the brand art image. It is reset to false
    // whenever brandArt changes, so each new brand art gets a fresh attempt. Unlike landscape, an
    // empty brandArt is not switched to text up front.
    val isSetFlag = remember {
        mutableStateOf(false)
    }

    LaunchedEffect(viewModel.brandArt) {
        isSetFlag.value = false
    }

    // This box has the player's 16:9 frame, and its children are bottom-aligned. The details, the
    // progress bar and then the gradient are stacked in that order, so the gradient draws over
    // both.
    Box(modifier = Modifier.aspectRatio(16/9f), contentAlignment = Alignment.BottomStart) {
        // Hidden while the view model is loading and faded in once isLoading turns false.
        AnimatedVisibility(
            visible = !viewModel.isLoading,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            PortraitDetailsContent(viewModel)(this)
        }
        WatchingProgressBar(viewModel)
        // A 120 dp strip at the bottom of the frame fades from transparent to black so the video
        // blends into the black area below. startY is in pixels, so the gradient starts almost at
        // the top of the strip.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(120.dp)
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            Color.Transparent,
                            Color.Black.copy(alpha = 0.5f),
                            Color.Black
                        ),
                        startY = 0.1f
                    )
                )
        )
    }
    Column(modifier = Modifier.fillMaxSize()) {
        // A spacer slightly shorter than the 16:9 frame, so the title overlaps the bottom of the
        // video. At 400 dp width the frame is 225 dp and this spacer is about 212.5 dp, an overlap
        // of 12.5 dp.
        Box(modifier = Modifier.aspectRatio(16 / 8.5f))
        // The text branch is used after the image's failure callback has run, until brandArt
        // changes again.
        if (isSetFlag.value) {
            Box(
                modifier = Modifier.height(60.dp)
                    .padding(horizontal = 10.dp),
                contentAlignment = Alignment.BottomStart
            ) {

                // Uses name, or title when name is empty, then maps the special names: "*" becomes
                // the settings label, "*fav" the favorites label and "*hist" the history label.
                // Any other name is shown as it is, and an empty title gives an empty text.
                // Recomputed only when playerData or a label changes.
                val displayTitle = remember(viewModel.playerData, favtext, histext, settingstext) {
                    var name = viewModel.playerData.get("name").asString("")
                    if (name.isEmpty()) {
                        name = viewModel.playerData.get("title").asString("")
                    }
                    when (name) {
                        "*" -> settingstext
                        "*fav" -> favtext
                        "*hist" -> histext
                        else -> name
                    }
                }

                Text(
                    text = displayTitle,
                    color = AppColors.textWhiteMuted,
                    fontSize = TextStyles.scaledSp(18),
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )
            }
        } else {

            // At 60 dp high this ratio gives a box about 266 dp wide (60 × 4.435484). On failure
            // the flag flips and the next composition shows the text title instead.
            CoilImage(
                imageModel = { viewModel.brandArt },
                modifier = Modifier.height(60.dp).aspectRatio(4.435484f).padding(horizontal = 10.dp),
                imageOptions = ImageOptions(contentScale = ContentScale.Inside),
                failure = {
                    isSetFlag.value = true
                },
            )

        }


        Spacer(modifier = Modifier.height(10.dp))
        // Meta line with year, icon and length; viewModel.icon is a drawable resource loaded
        // through painterResource.
        Row(
            modifier = Modifier.padding(horizontal = 10.dp), verticalAlignment = Alignment.CenterVertically
        ) {

            Text(
                text = viewModel.year,
                color = AppColors.accentLightGreen,
                fontSize = TextStyles.scaledSp(14)
            )

            Spacer(modifier = Modifier.width(5.dp))

            Image(
                painter = painterResource(viewModel.icon), contentDescription = "",
                modifier = Modifier.size(25.dp), contentScale = ContentScale.Crop
            )

            Spacer(modifier = Modifier.width(10.dp))

            Text(
                text = viewModel.lengthLabel,
                color = AppColors.textWhiteMuted,
                fontSize = TextStyles.scaledSp(14)
            )
        }

        Spacer(modifier = Modifier.height(10.dp))

        // The plot is capped at four lines with an ellipsis here, while the landscape layout lets
        // it scroll instead.
        Text(
            text = viewModel.plot,
            color = AppColors.textWhiteMuted,
            fontSize = TextStyles.scaledSp(14),
            overflow = TextOverflow.Ellipsis,
            maxLines = 4,
            lineHeight = TextStyles.scaledSp(16),
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp)
        )
        Spacer(modifier = Modifier.height(10.dp))
        Row(
            modifier = Modifier.padding(horizontal = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {

            // Label and value share a 13 sp line height so the two texts align at the top; the
            // label is dimmed to 40% alpha.
            Text(text = stringResource(Res.string.genreLabel) + " : ",
                color = AppColors.textWhiteMuted.copy(alpha = 0.4f),
                fontSize = TextStyles.scaledSp(13),
                lineHeight = TextStyles.scaledSp(13)
            )

            Text(text = viewModel.genre,
                color = AppColors.textWhiteMuted,
                fontSize = TextStyles.scaledSp(13),
                lineHeight = TextStyles.scaledSp(13),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        Spacer(modifier = Modifier.height(5.dp))
        Row(
            modifier = Modifier.padding(horizontal = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {

            Text(text = stringResource(Res.string.urlLabel) + " : ",
                color = AppColors.textWhiteMuted.copy(alpha = 0.4f),
                fontSize = TextStyles.scaledSp(13),
                lineHeight = TextStyles.scaledSp(13)
            )

            Text(text = viewModel.actor,
                color = AppColors.textWhiteMuted,
                fontSize = TextStyles.scaledSp(13),
                lineHeight = TextStyles.scaledSp(13),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )

        }
        Spacer(modifier = Modifier.height(15.dp))
        // weight(1f) gives the related rows all the height left in the column after the fixed rows
        // above.
        Box(
            modifier = Modifier.fillMaxWidth()
                .weight(1f),
            contentAlignment = Alignment.Center
        ) {
            ScrollableRowItems(navController,viewModel)
        }
    }
}

//Landscape view
@Composable
private fun LandscapeContents(
    navController: NavHostController,
    viewModel: PlaybackViewModel
){
    val favtext = stringResource(Res.string.favorites)
    val histext = stringResource(Res.string.history)
    val settingstext = stringResource(Res.string.settings)

    val isSetFlag = remember {
        mutableStateOf(false)
    }

    // An empty brandArt goes straight to the text title without waiting for a failure callback. A
    // non-empty one resets the flag so the image is tried again.
    LaunchedEffect(viewModel.brandArt) {
        isSetFlag.value = viewModel.brandArt.isEmpty()
    }
    // The frame is aligned to the top end, so in landscape the 55%-wide 16:9 area sits at the
    // right edge and lines up with the player drawn in videoScreen's TopEnd box.
    Box(modifier = Modifier.fillMaxWidth(),contentAlignment = Alignment.TopEnd){
        Box(modifier = Modifier.fillMaxWidth(0.55f).aspectRatio(16/9f),contentAlignment = Alignment.TopStart) {
            AnimatedVisibility(
                visible = !viewModel.isLoading,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                LandscapeDetailsContent(viewModel)(this)
            }
            WatchingProgressBar(viewModel)
            // Drawn after the details and the progress bar, so the masks sit over them. bgMask1
            // stretches over all height above the bottom row. In that row, bgMask2 keeps its own
            // size and bgMask3 stretches to fill the rest of the width.
            Column(modifier = Modifier.fillMaxSize()) {
                Image(
                    painter = painterResource(Res.drawable.bgMask1), contentDescription = "bg_mask1",
                    contentScale = ContentScale.FillBounds,
                    modifier = Modifier.weight(1f)
                )
                Row(modifier = Modifier.fillMaxWidth()) {
                    Image(
                        painter = painterResource(Res.drawable.bgMask2), contentDescription = "bg_mask2",
                        contentScale = ContentScale.None
                    )
                    Image(
                        painter = painterResource(Res.drawable.bgMask3), contentDescription = "bg_mask3",
                        contentScale = ContentScale.FillBounds,
                        modifier = Modifier.weight(1f)
                    )
                }
            }
        }
    }
    // The text column takes the left 53% and the top half of the screen. With the 55% frame on the
    // right, the two overlap by 8% of the width.
    Column(
        modifier = Modifier.fillMaxWidth(0.53f).fillMaxHeight(0.5f).padding(start = 20.dp, end = 10.dp)){
        // A fixed 72 dp title slot with a 70 dp start inset, so the text title and the logo take
        // the same place.
        Box(modifier = Modifier.height(72.dp).padding(start = 70.dp, end = 10.dp), contentAlignment = Alignment.CenterStart){
                // Title logo, or the title as text
                if (isSetFlag.value) {
                    val displayTitle = remember(viewModel.playerData, favtext, histext, settingstext) {
                        var name = viewModel.playerData.get("name").asString("")
                        if (name.isEmpty()) {
                            name = viewModel.playerData.get("title").asString("")
                        }
                        when (name) {
                            "*" -> settingstext
                            "*fav" -> favtext
                            "*hist" -> histext
                            else -> name
                        }
                    }

                    Text(
                        text = displayTitle,
                        color = AppColors.textWhiteMuted,
                        fontSize = TextStyles.scaledSp(18),
                        fontWeight = FontWeight.Bold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2
                    )
                }else{

                    CoilImage(
                        imageModel = { viewModel.brandArt },
                        modifier = Modifier.height(60.dp).aspectRatio(4.435484f).padding(horizontal = 10.dp),
                        imageOptions = ImageOptions(contentScale = ContentScale.Inside),
                        failure = {
                            isSetFlag.value = true
                        },
                    )

                }

        }
        Row(modifier = Modifier.padding(start = 20.dp, end = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(text = viewModel.year,
                color = AppColors.accentLightGreen,
                fontSize = TextStyles.scaledSp(14)
            )

            Spacer(modifier = Modifier.width(5.dp))

            Image(painter = painterResource(viewModel.icon), contentDescription = "",
                modifier = Modifier.size(25.dp), contentScale = ContentScale.Crop)

            Spacer(modifier = Modifier.width(5.dp))

            Text(
                text = viewModel.lengthLabel,
                color = AppColors.textWhiteMuted,
                fontSize = TextStyles.scaledSp(14)
            )
        }
        Spacer(modifier = Modifier.height(5.dp))
        // weight(1f, false) lets the plot shrink to the height the half-height column has left
        // without forcing it to fill that space, and verticalScroll keeps long text reachable
        // instead of clipping it.
        Text(text = viewModel.plot,
            color = AppColors.textWhiteMuted,
            fontSize = TextStyles.scaledSp(13), lineHeight = TextStyles.scaledSp(15), modifier = Modifier.weight(1f, false).padding(start = 20.dp, end = 10.dp).verticalScroll(rememberScrollState()))
        Spacer(modifier = Modifier.height(10.dp))
        Row(
                    modifier = Modifier.padding(start = 20.dp, end = 10.dp),
                    verticalAlignment = Alignment.Top
                ) {

                    Text(text = stringResource(Res.string.genreLabel) + " : ",
                        color = AppColors.textWhiteMuted.copy(alpha = 0.4f),
                        fontSize = TextStyles.scaledSp(13),
                        lineHeight = TextStyles.scaledSp(13)
                    )

                    Text(text = viewModel.genre,
                        color = AppColors.textWhiteMuted,
                        fontSize = TextStyles.scaledSp(13),
                        lineHeight = TextStyles.scaledSp(13),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
        Spacer(modifier = Modifier.height(5.dp))
        Row(
                    modifier = Modifier.padding(start = 20.dp, end = 10.dp),
                    verticalAlignment = Alignment.Top
                ) {

                    Text(text = stringResource(Res.string.urlLabel) + " : ",
                        color = AppColors.textWhiteMuted.copy(alpha = 0.4f),
                        fontSize = TextStyles.scaledSp(13),
                        fontWeight = FontWeight.Medium,
                        lineHeight = TextStyles.scaledSp(13)
                    )

                    Text(text = viewModel.actor,
                        color = AppColors.textWhiteMuted,
                        fontSize = TextStyles.scaledSp(13),
                        lineHeight = TextStyles.scaledSp(13),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
    }
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.BottomStart
    ) {
            // The related rows take the bottom half of the full width, below the text column that
            // fills the top half.
            Box(modifier = Modifier.fillMaxWidth().fillMaxHeight(0.5f), contentAlignment = Alignment.Center){
                ScrollableRowItems(navController,viewModel)
            }
    }

}

@Composable
private fun ScrollableRowItems(
    navController: NavHostController,
    viewModel: PlaybackViewModel
) {
    // Remembered, so the platform check runs once per entry into composition.
    val isDesktop = remember { AppInfo.getPlatform() == "Desktop" }

    rememberLottieComposition {
        LottieCompositionSpec.JsonString("")
    }

    // Needs listState to be set already; ContentDetails assigns it before this runs.
    LazyColumn(
        modifier = Modifier.padding(horizontal = 5.dp).fillMaxSize(),
        state = viewModel.listState!!,
    ) {
        item {
            // The header content is the first list item, so it scrolls away together with the
            // rows.
            ScrollableRowContent(isDesktop, viewModel, navController)(this)
        }

        // One lazy item for each related entry. The items have no keys, so they are identified by
        // position. Each entry must be a JsonObject, or the cast with as throws a
        // ClassCastException.
        viewModel.relatedItems.forEach {
            item { RowSectionLambda(it as JsonObject, isDesktop, viewModel, navController).RowSection(this) }
        }
    }
}

@Composable
private fun videoScreen(viewModel: PlaybackViewModel) {
    Box(modifier = Modifier.fillMaxWidth(),contentAlignment = Alignment.TopEnd) {
        // Size and position come from viewModel.modifier inside a full-width box aligned to the
        // top end.
        Box(modifier = viewModel.modifier, contentAlignment = Alignment.TopStart) {
            // The clickable has an empty handler and no indication, so taps on the player surface
            // give no ripple and start no action here.
            PlayerOverlay(
                modifier = Modifier.fillMaxSize().clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) {

                },
                dataSource = viewModel.network
            ) {
                // Every event the player reports is passed on to handlePlayerEvent.
                viewModel.handlePlayerEvent(it)
            }
        }
    }
}
