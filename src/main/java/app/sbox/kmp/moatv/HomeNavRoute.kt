/*
 * Maps the home destination to Home, passing along the route's navigation controller.
 */
package app.sbox.kmp.moatv

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.sbox.kmp.moatv.screen.Home

/**
 * Home screen route.
 */
internal class HomeNavRoute(private val navController: NavHostController) {
    /**
     * The entry is ignored; Home receives only the controller for further navigation.
     */
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) { Home(navController) }
}
