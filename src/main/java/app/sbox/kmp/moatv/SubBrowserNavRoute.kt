/*
 * Hooks the sub-browser destination to SubBrowser, passing through the navigation controller this
 * route stores.
 */
package app.sbox.kmp.moatv

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.sbox.kmp.moatv.screen.SubBrowser

/**
 * Sub-browser screen route.
 */
internal class SubBrowserNavRoute(private val navController: NavHostController) {
    /**
     * An expression body, so the return type is whatever SubBrowser returns, and the entry is
     * unused.
     */
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) = SubBrowser(navController)
}
