/*
 * Shows the channel group dialog over a dark overlay at 80% opacity, and slides it vertically in
 * and out whenever the dialog state's isVisible flag changes.
 */
package app.sbox.kmp.moatv.dialog

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@Composable
fun ChannelGroupSetDialog(dialogState: DialogState) {
    // The remembered scope lives as long as this composable and is passed to the content, so
    // coroutines launched there are cancelled when the dialog leaves composition.
    val scope = rememberCoroutineScope()
    // Each slide lambda returns the full height as its offset; for a height of 600 px, the dialog
    // enters from 600 px below and exits to the same place.
    AnimatedVisibility(
        visible = dialogState.isVisible,
        modifier = Modifier.background(Color.Black.copy(alpha = .8f)),
        enter = slideInVertically () { it },
        exit = slideOutVertically { it }
    ) {
        ChannelGroupSetDialogContent(dialogState, scope).renderContent(this)
    }
}
