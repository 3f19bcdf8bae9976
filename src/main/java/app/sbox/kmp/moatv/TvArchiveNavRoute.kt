/*
 * Maps the TV archive destination to TvArchive, giving it the navigation controller held by this
 * route.
 */
package app.sbox.kmp.moatv

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.sbox.kmp.moatv.screen.TvArchive

/**
 * TV Archive screen route.
 */
internal class TvArchiveNavRoute(private val navController: NavHostController) {
    /**
     * The back-stack entry is never read, so the archive gets no route arguments.
     */
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) { TvArchive(navController) }
}
