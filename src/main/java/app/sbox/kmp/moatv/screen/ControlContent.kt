/*
 * Draws a dimmed player overlay over the video. A back button and the titles sit at the top, and a
 * control panel sits at the bottom with episode, skip, play/pause, seek bar and track buttons.
 * Everything reads from and acts on the VideoPlayerViewModel given at construction. Each button or
 * seek callback goes to a private handler here, and all handlers except back call
 * player.startPolling before their own action. Seeks write the target into both the caller's
 * seekState and player.position, and episode switches save progress, set resumeAfterLoad, then
 * replace player.params.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FastForward
import androidx.compose.material.icons.filled.FastRewind
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import app.sbox.kmp.moatv.browse.VideoPlayerViewModel
import app.sbox.kmp.moatv.theme.AppColors.pureWhiteOpaque
import app.sbox.kmp.moatv.theme.AppColors.textWhiteMuted
import com.sbox.common.ui.ActionButton
import com.sbox.common.ui.CommonText
import com.sbox.common.ui.SeekBar
import com.sbox.common.utils.CardDimensions
import com.sbox.common.utils.TextStyles.scaledSp

/**
 * The class keeps no state of its own. It holds the view model, the nav controller used only by
 * the back handler, and a seekState holder owned by the caller.
 */
class ControlContent(
    private val player: VideoPlayerViewModel,
    private val navController: NavHostController,
    private val seekState: MutableState<Long?>

) {
    /**
     * The top titles row and the bottom panel Box are siblings in one full-screen Box. The panel
     * Box also fills the screen and only aligns its column to the bottom edge.
     */
    @Composable
    fun invoke(view: AnimatedVisibilityScope) {

        // Keyed on player.params, so the title is recomputed only when params change, as after an
        // episode switch. An empty "name" value falls back to "title".
        val name = remember(player.params) {
            player.params.get("name").asString("").ifEmpty {
                player.params.get("title").asString("")
            }
        }
        // Uses the same key as the title, so both texts update together when params change.
        val seasonName = remember(player.params) {
            player.params.get("seasonName").asString("")
        }

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0x99000000)),
            contentAlignment = Alignment.TopStart
        ) {
            // Start padding is applied before and after fillMaxWidth. The row spans the width left
            // by the outer padding, and its content starts 16dp from the edge (8dp plus 8dp).
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
                modifier = Modifier
                    .padding(start = 8.dp, top = 16.dp, end = 8.dp, bottom = 4.dp)
                    .fillMaxWidth()
                    .padding(start = 8.dp)
            ) {
                ActionButton {
                    handleBack(navController)
                }
                Spacer(modifier = Modifier.width(8.dp))
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // A whitespace-only season name counts as blank, so the title then shows
                    // alone.
                    if(seasonName.isNotBlank()){
                        CommonText(
                            text = seasonName,
                            style = TextStyle(
                                fontWeight = FontWeight.Medium,
                                fontSize = scaledSp(15),
                                color = textWhiteMuted,
                                textAlign = TextAlign.Center
                            ),
                        )
                    }
                    CommonText(
                        text = name,
                        style = TextStyle(
                            fontWeight = FontWeight.Medium,
                            fontSize = scaledSp(15),
                            color = textWhiteMuted,
                            textAlign = TextAlign.Center
                        ),
                    )
                }
            }
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.BottomCenter
            ) {
                // Remembered so the same interaction source survives recompositions. With
                // indication set to null, a tap on the panel calls handleTap and shows no ripple.
                val interactionSource = remember { MutableInteractionSource() }
                // The panel takes 0.6 of the screen width in landscape and 0.9 otherwise.
                // CardDimensions.isLandscape is read on each recomposition.
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                    modifier = Modifier
                        .fillMaxWidth(if (CardDimensions.isLandscape.value) 0.6f else 0.9f)
                        .padding(bottom = 20.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(Color.DarkGray.copy(alpha = 0.6f))
                        .padding(horizontal = 15.dp, vertical = 10.dp)
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null,
                            onClick = {
                                handleTap(player)
                            }
                        )
                ) {
                    // Each of the five Boxes has weight 1 and takes a fifth of the row whether or
                    // not its button is shown. This keeps play/pause in the middle slot when the
                    // previous, rewind, forward or next button is hidden.
                    Row(
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                        Box(
                            modifier = Modifier.weight(1f),
                            contentAlignment = Alignment.Center
                        ) {
                            // The previous button appears only when lastIndex is above 0, so a
                            // value of 0 hides it.
                            if (player.lastIndex > 0)
                                IconButton(
                                    onClick = {
                                        playPreviousEpisode(player)
                                    },
                                    content = {
                                        Icon(Icons.Filled.SkipPrevious, contentDescription = null)
                                    }
                                )
                        }
                        Box(
                            modifier = Modifier.weight(1f),
                            contentAlignment = Alignment.Center
                        ) {
                            // Rewind and forward are shown only while player.fullscreen is true;
                            // otherwise their slots stay empty.
                            if (player.fullscreen)
                                IconButton(
                                    onClick = {
                                        skipBackward(
                                            player
                                        )
                                    },
                                    content = {
                                        Icon(Icons.Filled.FastRewind, contentDescription = null)
                                    }
                                )
                        }
                        Box(
                            modifier = Modifier.weight(1f),
                            contentAlignment = Alignment.Center
                        ) {
                            IconButton(
                                onClick = {
                                    togglePlayPause(player)
                                },
                                content = { PlayPauseIcon(player).Content() }
                            )
                        }
                        Box(
                            modifier = Modifier.weight(1f),
                            contentAlignment = Alignment.Center
                        ) {
                            if (player.fullscreen)
                                IconButton(
                                    onClick = {
                                        skipForward(
                                            player
                                        )
                                    },
                                    content = {
                                        Icon(Icons.Filled.FastForward, contentDescription = null)
                                    }
                                )
                        }
                        Box(
                            modifier = Modifier.weight(1f),
                            contentAlignment = Alignment.Center
                        ) {
                            // A null source and a source whose hasMore() is false both hide the
                            // next button.
                            if (player.source?.hasMore() == true)
                                IconButton(
                                    onClick = {
                                        playNextEpisode(player)
                                    },
                                    content = {
                                        Icon(Icons.Filled.SkipNext, contentDescription = null)
                                    }
                                )
                        }
                    }
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(5.dp)
                    ) {
                        // When duration is 0, both time labels show a placeholder instead of a
                        // formatted time.
                        Text(
                            text = if (player.duration == 0L) "--:--:--" else CardDimensions.formatDuration(
                                player.position
                            ),
                            fontSize = scaledSp(12),
                            color = pureWhiteOpaque,
                            textAlign = TextAlign.Right,
                            lineHeight = scaledSp(12),
                            maxLines = 1,
                            modifier = Modifier.width(60.dp)
                        )
                        Spacer(modifier = Modifier.width(10.dp))
                        // onSeek goes to the absolute handler and onSeekBy to the relative one.
                        // onSeekFinished calls endSeek, which unmutes. A zero duration is passed
                        // to the bar as -1 rather than 0.
                        SeekBar(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(35.dp)
                                .weight(1f),
                            position = player.position,
                            bufferedTo = player.bufferedTo,
                            duration = if (player.duration == 0L) -1L else player.duration,
                            onSeek = {
                               seekTo(player, seekState, it)
                            },
                            onSeekBy = {
                                seekBy(player, seekState, it)
                            },
                            onSeekFinished = {
                                endSeek(player)
                            },
                            shape = CircleShape
                        )
                        Spacer(modifier = Modifier.width(10.dp))
                        Text(
                            text = if (player.duration == 0L) "--:--:--" else CardDimensions.formatDuration(
                                player.duration
                            ),
                            fontSize = scaledSp(12),
                            color = pureWhiteOpaque,
                            lineHeight = scaledSp(12),
                            maxLines = 1,
                            modifier = Modifier.width(60.dp)
                        )

                    }
                    Row(
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                        Spacer(Modifier.weight(1f))
                        // The audio picker is enabled with at least one audio track. The subtitle
                        // picker needs at least two entries in textTracks, so a single entry
                        // leaves it disabled.
                        IconButton(
                            onClick = {
                               openAudioTracks(player)
                            },
                            content = { AudioIcon(player).content() },
                            enabled = player.audioTracks.isNotEmpty()
                        )
                        Spacer(modifier = Modifier.width(5.dp))
                        IconButton(
                            onClick = {
                                openSubtitleTracks(player)
                            },
                            enabled = player.textTracks.size > 1,
                            content = { CaptionIcon(player).content() }
                        )
                    }
                }
            }
        }
    }

    // Relative seek, clamped to the range 0..duration
    private fun seekBy(player: VideoPlayerViewModel, seekState: MutableState<Long?>, newPosition: Long) {
        // The value passed in is an offset added to the current position. For example, position
        // 5000 with offset -8000 gives -3000, clamped to 0. Position 5000 with offset 4000 and
        // duration 6000 gives 9000, clamped to 6000. With duration 0, any positive target clamps
        // to 0. muted stays true until endSeek runs.
        player.startPolling()
        player.muted = true
        var target = player.position + newPosition
        if (target < 0) target = 0L
        else if (target > player.duration) target = player.duration
        seekState.value = target
        player.position = target
    }

    /**
     * This absolute seek does no clamping and does not mute. The value from the seek bar is stored
     * as given in both seekState and player.position.
     */
    private fun seekTo(player: VideoPlayerViewModel, seekState: MutableState<Long?>, newPosition: Long) {
        player.startPolling()
        seekState.value = newPosition
        player.position = newPosition
    }

    /**
     * Polling is started before the picker is requested, as in every handler except handleBack.
     */
    private fun openSubtitleTracks(player: VideoPlayerViewModel) {
        player.startPolling()
        player.showSubtitlePicker()
    }

    /**
     * Only reachable while audioTracks is non-empty, because the button is disabled otherwise.
     */
    private fun openAudioTracks(player: VideoPlayerViewModel) {
        player.startPolling()
        player.showAudioTrackPicker()
    }

    /**
     * Only undoes the mute set by seekBy. seekState keeps the last target written by seekTo or
     * seekBy.
     */
    private fun endSeek(player: VideoPlayerViewModel) {
        player.startPolling()
        player.muted = false
    }

    /**
     * Only goes up the nav stack; it touches nothing in the player.
     */
    private fun handleBack(navController: NavHostController) {
        navController.navigateUp()
    }

    /**
     * Taps on the panel background only call startPolling and change no playback state.
     */
    private fun handleTap(player: VideoPlayerViewModel) {
        player.startPolling()
    }

    private fun playPreviousEpisode(player: VideoPlayerViewModel) {
        player.startPolling()
        // With a null source, nothing happens beyond startPolling. Otherwise, saveWatchProgress
        // runs while player.params still holds the current episode's params, before they are
        // replaced.
        player.source?.let { current ->
            player.saveWatchProgress()
            // The resume flag is set before the params, so it is already in place when the params
            // change.
            player.resumeAfterLoad = true
            player.params = current.previousParams()
        }
    }

    /**
     * player.seekTo is the view model's one-argument method, not the private three-argument seekTo
     * above. It gets -10000, the negative of the step used by skipForward.
     */
    private fun skipBackward(player: VideoPlayerViewModel) {
        player.startPolling()
       player.seekTo(-10000L)
    }

    /**
     * Play/pause is the one transport button that is always shown, whatever fullscreen, lastIndex
     * or source hold.
     */
    private fun togglePlayPause(player: VideoPlayerViewModel) {
        player.startPolling()
        player.togglePlayPause()
    }

    /**
     * Passes 10000 to the view model's seekTo. The button calling this is only shown in
     * fullscreen.
     */
    private fun skipForward(player: VideoPlayerViewModel) {
        player.startPolling()
        player.seekTo(10000L)
    }

    /**
     * Mirrors playPreviousEpisode but uses nextParams. The button is only shown when
     * source.hasMore() is true, yet the handler still checks source for null itself.
     */
    private fun playNextEpisode(player: VideoPlayerViewModel) {
        player.startPolling()
        player.source?.let { current ->
            player.saveWatchProgress()
            // Same order as the previous-episode path: resumeAfterLoad is set before params
            // change.
            player.resumeAfterLoad = true
            player.params = current.nextParams()
        }
    }
}
