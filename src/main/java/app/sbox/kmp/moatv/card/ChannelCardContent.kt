/*
 * Draws two side-by-side action panels for a channel card: one marks a JSON channel item as a
 * favorite or removes it, the other locks or unlocks it. The caller owns the three MutableState
 * flags, and a click on a panel flips the matching flag, sends the change to the MenuRepository
 * singleton and then clears pending. Each panel's icon and label read those same flags, so a
 * toggle shows up at the next recomposition. Locking happens at once, while unlocking waits for
 * requestUnlock to call back on success. invoke forwards to render, so an instance can be called
 * like a composable.
 */
package app.sbox.kmp.moatv.card

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.FavoriteBorder
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.LockOpen
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.sbox.kmp.moatv.browse.PlayerViewModel
import app.sbox.kmp.moatv.channels.MenuRepository
import app.sbox.kmp.moatv.theme.AppColors
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.addFavoriteLabel
import moatv.composeapp.generated.resources.lockLabel
import moatv.composeapp.generated.resources.removeFavoriteLabel
import moatv.composeapp.generated.resources.unlockLabel
import com.sbox.common.json.JsonObject
import com.sbox.common.utils.TextStyles
import org.jetbrains.compose.resources.stringResource

/**
 * The class keeps no state of its own; favorite, locked and pending are shared with the caller,
 * which sees every toggle directly.
 */
class ChannelCardContent(
    private val viewModel: PlayerViewModel,
    private val favorite: MutableState<Boolean>,
    private val item: JsonObject,
    private val locked: MutableState<Boolean>,
    private val pending: MutableState<Boolean>
) {

    /**
     * The helpers take every value as a parameter instead of reading instance fields, so the
     * onSuccess lambda passed to requestUnlock captures only locked, item and pending.
     */
    companion object {
        /**
         * Toggles the favorite state and adds the item to or removes it from favorites.
         * When the current search is the favorites list ("*fav"), it is looked up again afterwards.
         */
        private fun toggleFavorite(
            viewModel: PlayerViewModel,
            favorite: MutableState<Boolean>,
            item: JsonObject,
            pending: MutableState<Boolean>
        ) {
            val showingFavorites = viewModel.searchQuery.equals("*fav", ignoreCase = true)
            // The flag is flipped before the branch, so the branch acts on the new value; for
            // example, false becomes true, and addFavorite runs.
            favorite.value = !favorite.value
            if (favorite.value) {
                MenuRepository.getInstance().addFavorite(item)
            } else {
                MenuRepository.getInstance().removeFavorite(item)
            }
            if (showingFavorites) {
                viewModel.findChannelIndex("*fav")
            }
            // pending is cleared only after the repository calls and the optional lookup have
            // returned.
            pending.value = false
        }

        /**
         * This runs from the requestUnlock callback. locked was true when the request was made, so
         * unless it changed meanwhile the flip sets it to false and unlockChannel runs.
         */
        private fun toggleLockConfirmed(
            locked: MutableState<Boolean>,
            item: JsonObject,
            pending: MutableState<Boolean>
        ) {
            locked.value = !locked.value
            if (locked.value) {
                MenuRepository.getInstance().lockChannel(item)
            } else {
                MenuRepository.getInstance().unlockChannel(item)
            }
            pending.value = false
        }

        private fun toggleLock(locked: MutableState<Boolean>, item: JsonObject, pending: MutableState<Boolean>) {
            if (locked.value) {
                // Unlocking has to be confirmed first
                MenuRepository.getInstance().requestUnlock(onSuccess = {
                    toggleLockConfirmed(locked, item, pending)
                })
            } else {
                // In this branch locked was false, so the flip sets it to true and lockChannel
                // runs right away, with no confirmation.
                locked.value = !locked.value
                if (locked.value) {
                    MenuRepository.getInstance().lockChannel(item)
                } else {
                    MenuRepository.getInstance().unlockChannel(item)
                }
                pending.value = false
            }
        }
    }

    /**
     * Reading favorite.value and locked.value during composition subscribes this function to them,
     * so a toggle from either click handler redraws the icons and labels.
     */
    @Composable
    fun render(scope: AnimatedVisibilityScope) {
        // Each panel is fixed at 50dp wide and fills the row's height, so the two panels together
        // take 100dp.
        Row(modifier = Modifier.fillMaxHeight(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {

            // Favorites panel
            Box(
                modifier = Modifier
                    .width(50.dp)
                    .fillMaxHeight()
                    .background(AppColors.accentMagenta)
                    .clickable {
                        // The click passes the caller's shared states, so the caller's copies
                        // change along with the repository.
                        toggleFavorite(viewModel, favorite, item, pending)
                    },
                contentAlignment = Alignment.Center
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // Outlined heart when favorited, filled heart otherwise
                    Icon(
                        painter = rememberVectorPainter(
                            if (favorite.value) Icons.Rounded.FavoriteBorder else Icons.Rounded.Favorite
                        ),
                        contentDescription = "Favorite",
                        modifier = Modifier.size(30.dp),
                        tint = AppColors.textWhiteMuted
                    )
                    // The label names the action a click would take: the remove label when the
                    // item is already a favorite, and the add label otherwise.
                    Text(
                        text = if (favorite.value) stringResource(Res.string.removeFavoriteLabel) else stringResource(Res.string.addFavoriteLabel),
                        color = AppColors.textWhiteMuted,
                        fontSize = TextStyles.scaledSp(9),
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }

            // Lock panel
            Box(
                modifier = Modifier
                    .width(50.dp)
                    .fillMaxHeight()
                    .background(AppColors.accentCyanDark)
                    .clickable {
                        // When the channel is locked, this call returns before any state changes;
                        // locked and pending change only if requestUnlock later calls onSuccess.
                        toggleLock(locked, item, pending)
                    },
                contentAlignment = Alignment.Center
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // The icon follows the same pattern as the label below: an open lock while the
                    // channel is locked and a closed lock while it is unlocked.
                    Icon(
                        painter = rememberVectorPainter(if (locked.value) Icons.Rounded.LockOpen else Icons.Rounded.Lock),
                        contentDescription = "Lock",
                        modifier = Modifier.size(30.dp),
                        tint = AppColors.textWhiteMuted
                    )
                    // The label shows unlock while the channel is locked and lock otherwise, so it
                    // names the next action rather than the current state.
                    Text(
                        text = if (locked.value) stringResource(Res.string.unlockLabel) else stringResource(Res.string.lockLabel),
                        color = AppColors.textWhiteMuted,
                        fontSize = TextStyles.scaledSp(9),
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }
        }
    }

    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // The call passes scope through unchanged, so calling the instance draws exactly the same
        // panels as calling render.
        render(scope)
    }
}
