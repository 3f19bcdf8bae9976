/*
 * Ties the settings destination to SettingsScreen, which receives the controller kept by this
 * route.
 */
package app.sbox.kmp.moatv

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.sbox.kmp.moatv.screen.SettingsScreen

/**
 * Settings screen route.
 */
internal class SettingsNavRoute(private val navController: NavHostController) {
    /**
     * The back-stack entry is ignored, so settings gets only the controller.
     */
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) { SettingsScreen(navController) }
}
