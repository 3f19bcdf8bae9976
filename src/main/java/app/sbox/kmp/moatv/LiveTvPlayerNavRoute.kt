/*
 * Connects the live TV player destination to LiveTvPlayer, which receives the same navigation
 * controller held here.
 */
package app.sbox.kmp.moatv

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.sbox.kmp.moatv.screen.LiveTvPlayer

/**
 * Live TV player screen route.
 */
internal class LiveTvPlayerNavRoute(private val navController: NavHostController) {
    /**
     * The back-stack entry is not read, so the player gets no route arguments.
     */
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) { LiveTvPlayer(navController) }
}
