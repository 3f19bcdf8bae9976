/*
 * Renders the player controls inside an animated-visibility block. These are a full-width 62 dp
 * top bar given the navigation controller, followed by the chat view, both bound to the same
 * player view model.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import app.sbox.kmp.moatv.browse.CastPlayerViewModel

class PlayerControlsContent(
    private val navController: NavHostController,
    private val playerState: CastPlayerViewModel
) {
    @Composable
    fun content(scope: AnimatedVisibilityScope) {
        // The 62 dp height equals the top padding of the portrait player container in
        // PlayerBackgroundUpdater.
        val modifier = Modifier
            .fillMaxWidth()
            .height(62.dp)
        // Only the top bar gets the horizontal padding; chatView gets no modifier.
        TopBar(
            controller = navController,
            viewModel = playerState,
            modifier = modifier.padding(horizontal = 16.dp)
        )
        chatView(viewModel = playerState)
    }
}
