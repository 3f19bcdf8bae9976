/*
 * Renders one channel row and keeps that channel's guide state on the channel JsonObject itself,
 * so the state outlives recomposition and list scrolling. A ScreenState stored under
 * "pagingChannel" is created once, given a paging flow by viewModel.startChannelPaging, and
 * collected here into lazy paging items. ProgressUpdateJob then reruns whenever the view model's
 * lastUpdateMs or the number of loaded items changes. The favourite, lock and pending flags are
 * per-channel remembered state handed to ChannelCardContent. Which guide row is open is decided by
 * viewModel.currentChannel, a single value that at most one row matches at a time.
 */
package app.sbox.kmp.moatv.card

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.paging.PagingData
import androidx.paging.compose.collectAsLazyPagingItems
import app.sbox.kmp.moatv.browse.PlayerViewModel
import app.sbox.kmp.moatv.channels.ChannelDataManager
import app.sbox.kmp.moatv.channels.MenuRepository
import app.sbox.kmp.moatv.model.ScreenState
import app.sbox.kmp.moatv.theme.AppColors
import com.sbox.common.json.JsonObject
import com.sbox.common.utils.TextStyles
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.coil3.CoilImage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

/**
 * One channel of the live-TV list: logo (or its name when the logo fails), number, name and the
 * programme airing now. The arrow opens the channel's guide row; a horizontal drag shows the
 * favourite and lock panels.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ChannelCard(channel: JsonObject, viewModel: PlayerViewModel, onClick: () -> Unit, onLongClick: () -> Unit) {
    // The programme state lives on the channel, where ChannelInfoLoader reads it for the playing one.
    val channelState = remember(channel) {
        // The safe cast yields null for a missing value or one of another type, so a new
        // ScreenState is made and written back; later compositions and other readers of the
        // channel then get this same instance.
        channel.get("pagingChannel").value() as? ScreenState ?: ScreenState().also { channel.put("pagingChannel", it) }
    }
    // Binds the channel's guide once; the binding stays on the channel while the list scrolls.
    LaunchedEffect(channel) { if (channelState.getFlow().value === emptyFlow<Any?>()) viewModel.startChannelPaging(channel) }
    // The flow state is untyped, and the cast cannot check the element type at runtime, so a flow
    // of other elements would fail only once items are read.
    @Suppress("UNCHECKED_CAST")
    val items = (channelState.getFlowState().value as Flow<PagingData<JsonObject>>).collectAsLazyPagingItems()
    // Read during composition and captured by the effect below; a change of currentChannel alone
    // is not a key, so it does not restart the job.
    val currentChannel = viewModel.currentChannel
    // A new lastUpdateMs tick or a newly loaded page changes a key, which cancels the running job
    // and launches a fresh one.
    LaunchedEffect(viewModel.lastUpdateMs, items.itemCount) {
        ProgressUpdateJob(channelState, viewModel, items, currentChannel).runSuspend()
    }

    // Group membership is checked once per channel object, so a toggle has to update this state
    // for the card to change.
    val favorite = remember(channel) { mutableStateOf(isFavorite(channel)) }
    val locked = remember(channel) { mutableStateOf(MenuRepository.getInstance().isLocked(channel)) }
    val pending = remember(channel) { mutableStateOf(false) }
    val panelShown = remember(channel) { mutableStateOf(false) }
    // Not keyed on channel, unlike the states above, so its value stays when this slot shows
    // another channel.
    val dragOffset = remember { mutableStateOf(0f) }
    val selected = viewModel.currentItem == channel

    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 5.dp, vertical = 2.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(if (selected) AppColors.accentOrange.copy(alpha = 0.3f) else AppColors.textWhiteMuted.copy(alpha = 0.1f))
    ) {
        // The drag handler restarts only when channel changes; because both states it gets are
        // remembered, an earlier handler still writes to the current ones.
        Row(
            modifier = Modifier.fillMaxWidth().height(60.dp)
                .pointerInput(channel, HorizontalDragHandler(dragOffset, panelShown))
                .combinedClickable(onClick = onClick, onLongClick = onLongClick),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // When the logo fails to load, the channel name is drawn in the same 80x50dp space.
            CoilImage(
                imageModel = { channel.get("icon").asString("") },
                imageOptions = ImageOptions(contentScale = ContentScale.Fit),
                modifier = Modifier.width(80.dp).height(50.dp).padding(5.dp),
                failure = { with(ChannelNameContent(channel)) { Content(it) } }
            )
            // Weight 1 takes the width left after the logo, spacer and 30dp arrow, so long texts
            // are ellipsized instead of pushing the arrow out.
            Column(modifier = Modifier.weight(1f).padding(horizontal = 5.dp)) {
                // Number and name are joined with two spaces, e.g. "12  News"; a missing field
                // becomes empty.
                Text(
                    text = channel.get("num").asString("") + "  " + channel.get("name").asString(""),
                    color = AppColors.textWhiteMuted,
                    fontSize = TextStyles.scaledSp(14),
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // Shows the title of the state's primary programme, empty until it has one.
                Text(
                    text = channelState.getPrimary().get("title").asString(""),
                    color = Color.White.copy(alpha = 0.6f),
                    fontSize = TextStyles.scaledSp(11),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            Spacer(Modifier.width(5.dp))
            Box(
                modifier = Modifier.size(30.dp).clickable {
                    // Tapping the open channel's arrow sets an empty JsonObject, which closes its
                    // row; tapping another channel moves the single open row there.
                    viewModel.currentChannel = if (viewModel.currentChannel == channel) JsonObject() else channel
                },
                contentAlignment = Alignment.Center
            ) { EpgMoreIcon(viewModel, channel).Content() }
            AnimatedVisibility(visible = panelShown.value) {
                ChannelCardContent(viewModel, favorite, channel, locked, pending)(this)
            }
        }
        // The guide row of the channel whose arrow is open; a tapped programme shows its progress.
        AnimatedVisibility(visible = viewModel.currentChannel == channel) {
            Column {
                ChannelRowContent(items, channelState, viewModel).Content(this@AnimatedVisibility)
                // Coercion keeps the bar valid: a scale of 1.4 shows full and -0.2 shows empty.
                LinearProgressIndicator(
                    progress = channelState.getScale().coerceIn(0f, 1f),
                    modifier = Modifier.fillMaxWidth().padding(5.dp).height(3.dp),
                    color = AppColors.accentOrange
                )
            }
        }
    }
}

/** A channel is a favourite while it is in the favourites group ("*fav"). */
private fun isFavorite(channel: JsonObject): Boolean =
    (ChannelDataManager.getInstance().grpData["*fav"]?.get("array")?.value() as? List<*>)?.contains(channel) == true
