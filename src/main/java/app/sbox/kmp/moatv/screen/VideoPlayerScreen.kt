/*
 * Shows a video player screen on a black full-screen Box that stacks, in draw order, the player
 * surface, a loading indicator, an error overlay, a Lottie loader and the controls. VideoPlayer
 * ties side effects to the view model. Back presses and taps go through handleBack and
 * togglePlayback. A one-time DisposableEffect sets up the system bars, and keyed LaunchedEffects
 * rerun actions when the debug flag or the view model's params change. ControlView keeps a
 * position state whose changes restart SeekOnChangeEffect, and shows the controls only while
 * viewModel.ready is true.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import app.sbox.kmp.moatv.browse.VideoPlayerViewModel
import app.sbox.kmp.moatv.createPlatform
import com.sbox.common.data.DebugConfig
import com.sbox.common.player.PlayerOverlay
import com.sbox.common.ui.LoadingIndicator
import com.sbox.common.utils.SettingsKeys
import com.sbox.common.utils.SystemBarsController
import io.github.alexzhirkevich.compottie.rememberLottieComposition

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun VideoPlayer(
    controller: NavHostController,
    viewModel: VideoPlayerViewModel = viewModel { createPlayerViewModel(this) },
) {
    val platformFactory = createPlatform()
    // Landscape orientation is treated as fullscreen.
    val isFullscreen = platformFactory.isLandscape()
    val composition = rememberLottieComposition { LoaderCompositionLoader()() }
    // When ready, back only stops polling and the screen stays; otherwise watch progress is saved
    // before navigating up.
    BackHandler { handleBack(viewModel, controller) }
    // Keyed on Unit, so setup runs once when the screen enters composition, and the returned
    // result is disposed when it leaves.
    DisposableEffect(Unit) { registerPlayerEffect(viewModel, this) }
    val optFlag = DebugConfig.FeatureFlags.isEnabled()
    // Relaunches only when the flag's value differs between recompositions.
    LaunchedEffect(optFlag) { VideoTogglePlaybackAction(viewModel)() }
    // Reloads whenever viewModel.params changes, cancelling the previous load.
    LaunchedEffect(viewModel.params) { LoadSourceAction(viewModel)() }

    // This runs in the composition body, so the bars are set again on every recomposition, not
    // once; landscape hides all three and portrait shows them.
    if (isFullscreen) {
        SystemBarsController.getInstance().setBars(false, false, false)
    } else {
        SystemBarsController.getInstance().setBars(true, true, true)
    }

    Box(Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.TopStart) {
        PlayerOverlay(
            Modifier.fillMaxSize().clickable(
                indication = null,
                interactionSource = remember { MutableInteractionSource() },
                onClick = { togglePlayback(viewModel) },
            ),
            viewModel.repository,
            onEvent = { viewModel.onPlayerEvent(controller, it) },
        )
        LoadingIndicator()
        AnimatedVisibility(visible = viewModel.hasError, enter = fadeIn(), exit = fadeOut()) { PlaybackErrorOverlay.Content(this) }
        AnimatedVisibility(visible = viewModel.controlsVisible, enter = fadeIn(), exit = fadeOut()) {
            // The loader uses the Lottie composition remembered at the top of VideoPlayer.
            LoaderContent(composition).content(this)
        }
        ControlView(controller, viewModel)
    }
}

@Composable
private fun ControlView(controller: NavHostController, viewModel: VideoPlayerViewModel) {
    // Nullable and starting at 0L. The same state object is handed to ControlContent, so writes
    // from there drive the effect below.
    val pos = remember { mutableStateOf<Long?>(0L) }
    // Keyed on pos.value, each new value cancels the running effect and starts another.
    LaunchedEffect(pos.value) { SeekOnChangeEffect(viewModel, pos).runInScope() }
    AnimatedVisibility(visible = viewModel.ready, enter = fadeIn(), exit = fadeOut()) {
        ControlContent(viewModel, controller, pos).invoke(this)
    }
}

private fun createPlayerViewModel(extras: CreationExtras): VideoPlayerViewModel = VideoPlayerViewModel()

private fun togglePlayback(viewModel: VideoPlayerViewModel) {
    // A tap before ready calls togglePlayback; once ready, the same tap calls stopPolling instead.
    if (!viewModel.ready) viewModel.togglePlayback() else viewModel.stopPolling()
}

private fun handleBack(viewModel: VideoPlayerViewModel, controller: NavHostController) {
    if (viewModel.ready) viewModel.stopPolling()
    else {
        viewModel.saveWatchProgress()
        controller.navigateUp()
    }
}

private fun registerPlayerEffect(viewModel: VideoPlayerViewModel, scope: DisposableEffectScope): DisposableEffectResult = run {
    SystemBarsController.getInstance().setEnabled(true)
    SystemBarsController.getInstance().setMode(SettingsKeys.DEFAULT)
    PlayerDisposable(viewModel)
}
