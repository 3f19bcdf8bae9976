/*
 * Builds the cast playback screen: a video surface with error and loading overlays, a back button,
 * and a live chat panel laid out by orientation. CastPlayer starts effects keyed on the feature
 * flag, the view model's mediaInfo, and the orientation with controls state, and helper objects
 * use these to drive the view model. State is shared through the view model: taps on the player
 * flip controlsVisible, which gates the landscape top bar and chat and the loading indicator,
 * while hasError and loading drive the overlays. The screen's DisposableEffect puts the system
 * bars into player mode and returns CastStopEffect, whose disposal runs when the screen leaves
 * composition.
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
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import io.github.alexzhirkevich.compottie.rememberLottieComposition
import io.github.aakira.napier.Napier
import app.sbox.kmp.moatv.browse.CastPlayerViewModel
import app.sbox.kmp.moatv.createPlatform
import com.sbox.chat.ui.panel.ChatPanel
import com.sbox.chat.ui.panel.ChatPanelStyle
import com.sbox.common.data.DebugConfig.FeatureFlags
import com.sbox.common.json.JsonObject
import com.sbox.common.player.PlayerOverlay
import com.sbox.common.ui.LoadingIndicator
import com.sbox.common.ui.ActionButton
import com.sbox.common.utils.SettingsKeys
import com.sbox.common.utils.SystemBarsController

@Composable
fun CastPlayer(
    controller: NavHostController,
    viewModel: CastPlayerViewModel = viewModel { createCastPlayerViewModel(this) },
) {
    // Orientation is read on every composition and feeds three things: the background effect's
    // keys, the system bar choice and the visibility of the top bar and chat.
    val isLandscape = createPlatform().isLandscape()
    // Keyed on Unit, so it runs once when CastPlayer enters composition, and the returned result
    // is disposed only when CastPlayer leaves.
    DisposableEffect(Unit) { bindPlayerEffect(viewModel, this) }
    val flag = FeatureFlags.isEnabled()
    // Reruns the toggle action each time the flag value differs from the one seen on the previous
    // composition.
    LaunchedEffect(flag) { TogglePlaybackAction(viewModel).runInScope() }
    val mediaInfo = viewModel.mediaInfo
    // A new mediaInfo value cancels the running loader coroutine and starts a fresh one for the
    // new media.
    LaunchedEffect(mediaInfo) { PlaybackLoader(viewModel).runWithScope(this) }
    val controlsVisible = viewModel.controlsVisible
    // Rotating the device or showing or hiding the controls restarts the background updater with
    // the current orientation.
    LaunchedEffect(isLandscape, controlsVisible) { PlayerBackgroundUpdater(viewModel, isLandscape).runWithScope(this) }
    // This runs on every recomposition rather than inside an effect, so the bar state is set again
    // each time. Landscape hides all three bars and portrait shows them.
    if (isLandscape) {
        SystemBarsController.getInstance().setBars(false, false, false)
    } else {
        SystemBarsController.getInstance().setBars(true, true, true)
    }
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        videoScreen(viewModel)
        // In portrait the top bar and chat are always visible. In landscape they fade with the
        // controls.
        AnimatedVisibility(
            visible = if (isLandscape) viewModel.controlsVisible else true,
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            TopBar(controller, viewModel, Modifier)
            chatView(viewModel)
        }
    }
}

@Composable
internal fun TopBar(controller: NavHostController, viewModel: CastPlayerViewModel, modifier: Modifier) {
    Column {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
            modifier = modifier,
        ) {
            ActionButton(onClick = { navigateBack(controller) })
        }
    }
}

@Composable
private fun videoScreen(viewModel: CastPlayerViewModel) {
    // The Lottie composition is loaded through a remembered lambda and is only drawn by the
    // overlay while loading is true.
    val compositionResult = rememberLottieComposition { LottieSpecLoader().loadJson() }
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        Box(modifier = viewModel.containerModifier, contentAlignment = Alignment.TopStart) {
            val interactionSource = remember { MutableInteractionSource() }
            PlayerOverlay(
                modifier = Modifier
                    .fillMaxSize()
                    .clickable(interactionSource = interactionSource, indication = null) { toggleControls(viewModel) },
                dataSource = viewModel.player,
                onEvent = { onInfoChanged(viewModel, it) },
            )
            // The indicator follows controlsVisible, not loading, so it shows whenever the
            // controls are hidden.
            if (!viewModel.controlsVisible) LoadingIndicator()
            AnimatedVisibility(
                visible = viewModel.hasError,
                enter = fadeIn(),
                exit = fadeOut(),
                content = { with(CastPlayerErrorLambda) { renderErrorOverlay() } },
            )
            AnimatedVisibility(
                visible = viewModel.loading,
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                LottieOverlayContent(compositionResult).content(this)
            }
        }
    }
}

@Composable
internal fun chatView(viewModel: CastPlayerViewModel) {
    // Both ids are read from mediaInfo again on every recomposition and logged before they are
    // handed to ChatPanel.
    val chatInfoId = viewModel.mediaInfo.get("chatInfoId").asString("")
    val liveChatId = viewModel.mediaInfo.get("liveChatId").asString("")
    Napier.d("liveChatServerId: $chatInfoId, liveChatId: $liveChatId", tag = "@chat-view")
    val panelStyle = ChatPanelStyle(
        textFieldBackgroundColor = Color(0xFF6200EE),
        presetMessageItemBackgroundColor = Color.Black,
        presetMessageTextStyle = MaterialTheme.typography.button,
    )
    val titleStyle = MaterialTheme.typography.h4.copy(color = Color.Black, fontSize = 18.sp)
    val messageStyle = MaterialTheme.typography.body1.copy(color = Color.Black)
    Column(modifier = Modifier.fillMaxSize()) {
        // In portrait the chat sits below the video. The spacer and the 16:9 box push the chat row
        // down so it does not cover the top bar or the video.
        if (!createPlatform().isLandscape()) {
            // Reserve the top bar and the 16:9 video area above the chat
            Spacer(modifier = Modifier.height(62.dp))
            Box(modifier = Modifier.aspectRatio(ratio = 1.7777778f))
        }
        // weight(1f) gives the chat row whatever height is left in the column after the reserved
        // space.
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
            modifier = Modifier.fillMaxWidth().weight(1f),
        ) {
            // In landscape the spacer takes 65% of the row width, so the chat fills the remaining
            // 35% on the right, next to the video.
            if (createPlatform().isLandscape()) {
                Spacer(modifier = Modifier.fillMaxWidth(0.65f))
            }
            Box(modifier = Modifier.fillMaxSize().background(Color.White)) {
                ChatPanel(
                    apiClient = viewModel.chatRepository,
                    chatServerId = chatInfoId,
                    chatGroupId = liveChatId,
                    titleStyle = titleStyle,
                    messageTextStyle = messageStyle,
                    style = panelStyle,
                )
            }
        }
    }
}

/**
 * This factory is given to viewModel(), which calls it only when the owner has no
 * CastPlayerViewModel yet.
 */
private fun createCastPlayerViewModel(extras: CreationExtras) = CastPlayerViewModel()
/**
 * The bar controller is enabled and switched to player mode before CastStopEffect is returned as
 * the disposal handler for the screen.
 */
private fun bindPlayerEffect(viewModel: CastPlayerViewModel, scope: DisposableEffectScope): DisposableEffectResult {
    SystemBarsController.getInstance().setEnabled(true)
    SystemBarsController.getInstance().setMode(SettingsKeys.PLAYER)
    return CastStopEffect(viewModel)
}
private fun navigateBack(controller: NavHostController) {
    controller.navigateUp()
}
private fun toggleControls(viewModel: CastPlayerViewModel) {
    // This is the only place in this file that changes controlsVisible, and it is called by each
    // tap on the player surface.
    viewModel.controlsVisible = !viewModel.controlsVisible
}
private fun onInfoChanged(viewModel: CastPlayerViewModel, info: JsonObject) {
    // Every event from PlayerOverlay is passed on unchanged to the view model.
    viewModel.onPlayerEvent(info)
}
