/*
 * Routes the search destination to Search, handing it the navigation controller this class holds.
 */
package app.sbox.kmp.moatv

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.sbox.kmp.moatv.screen.Search

/**
 * Search screen route.
 */
internal class SearchNavRoute(private val navController: NavHostController) {
    /**
     * The entry goes unused, so no arguments from the route are passed on.
     */
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) { Search(navController) }
}
