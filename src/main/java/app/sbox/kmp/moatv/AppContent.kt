/*
 * Builds the app's root UI: a full-screen dark container that stacks the navigation host, a set of
 * dialogs and a notice, a notification host, and a loading overlay. Each dialog and the overlay
 * are driven by state held on AppViewModel, so other code shows or hides them by changing that
 * state rather than by navigating. Navigation starts at the splash route, and every route is
 * mapped to its screen composable, all sharing the one controller passed to the class. A Lottie
 * animation is loaded from bundled resources and painted in the overlay, looping for as long as it
 * is visible.
 */
package app.sbox.kmp.moatv

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable

import app.sbox.kmp.moatv.browse.AppViewModel
import app.sbox.kmp.moatv.dialog.AppInfoDialog
import app.sbox.kmp.moatv.navigation.ContentDetailsRoute
import app.sbox.kmp.moatv.navigation.LiveTvPlayerRoute
import app.sbox.kmp.moatv.navigation.ProfilesRoute
import app.sbox.kmp.moatv.navigation.SearchRoute
import app.sbox.kmp.moatv.navigation.SettingsRoute
import app.sbox.kmp.moatv.navigation.SplashRoute
import app.sbox.kmp.moatv.navigation.SubBrowserRoute
import app.sbox.kmp.moatv.navigation.TvArchiveRoute
import app.sbox.kmp.moatv.navigation.VideoPlayerRoute
import app.sbox.kmp.moatv.navigation.CastPlayerRoute
import app.sbox.kmp.moatv.navigation.HomeRoute
import app.sbox.kmp.moatv.screen.CastPlayer
import app.sbox.kmp.moatv.screen.ProfilesScreen
import app.sbox.kmp.moatv.screen.Splash
import app.sbox.kmp.moatv.screen.VideoPlayer
import app.sbox.kmp.moatv.theme.AppColors

import coil3.compose.LocalPlatformContext
import com.sbox.chat.ui.components.ChatDialog
import com.sbox.chat.ui.components.ChatNotice
import com.sbox.common.ui.ConfirmDialog
import com.sbox.common.ui.InputDialog
import com.sbox.common.ui.MessageDialog
import com.sbox.common.ui.NotificationHost

import io.github.alexzhirkevich.compottie.Compottie
import io.github.alexzhirkevich.compottie.LottieComposition
import io.github.alexzhirkevich.compottie.LottieCompositionResult
import io.github.alexzhirkevich.compottie.LottieCompositionSpec
import io.github.alexzhirkevich.compottie.rememberLottieComposition
import io.github.alexzhirkevich.compottie.rememberLottiePainter

import moatv.composeapp.generated.resources.Res

/**
 * The controller given here is the only one used: NavHost is built on it and each screen receives
 * the same instance to navigate.
 */
class AppContent(private val navController: NavHostController) {

    @Composable
    fun Content() {
        // The spec lambda reads the resource file's bytes and decodes them to a JSON string, and
        // the composition result is remembered across recompositions rather than rebuilt on each
        // one.
        val result = rememberLottieComposition {
            LottieCompositionSpec.JsonString(Res.readBytes("files/loading.json").decodeToString())
        }
        // Children of the inner Box draw in declaration order, so the NavHost sits at the bottom,
        // the dialogs and notice draw over screens, and the loading overlay, declared last, covers
        // everything.
        MainContainer {
            NavigationContainer(navController)
            AppInfoDialog(AppViewModel.analytics)
            ChatDialog(AppViewModel.chatDialogState)
            ChatNotice(AppViewModel.chatNoticeState)
            MessageDialog(AppViewModel.messageDialog)
            ConfirmDialog(AppViewModel.pinDialog)
            InputDialog(AppViewModel.itemPicker)
            NotificationHost(AppViewModel.notification, LocalPlatformContext.current)
            // Fades a full-screen loading animation in and out whenever
            // AppViewModel.isLoading changes.
            AnimatedVisibility(
                visible = AppViewModel.isLoading,
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Image(
                        painter = rememberLottiePainter(result.unwrapComposition(), iterations = Compottie.IterateForever),
                        contentDescription = null,
                    )
                }
            }
        }
    }

    /**
     * Gives the composition held by the result, which stays null until loading has succeeded.
     */
    private fun LottieCompositionResult.unwrapComposition(): LottieComposition? = value

    /**
     * The Box fills the space and paints the background, and the surrounding Layout measures it
     * with the incoming constraints.
     */
    @Composable
    private fun MainContainer(
        content: @Composable BoxScope.() -> Unit,
    ) = Layout(
        content = {
            Box(
                contentAlignment = Alignment.TopStart,
                modifier = Modifier.fillMaxSize().background(AppColors.backgroundDark),
                content = content,
            )
        },
    ) { measurables, constraints ->
        // Takes the full available size and places every child at the top-left corner.
        val placeables = measurables.map { it.measure(constraints) }
        layout(constraints.maxWidth, constraints.maxHeight) {
            placeables.forEach { it.place(0, 0) }
        }
    }

    /**
     * Routes are registered by their route strings, and SplashRoute is the first destination
     * shown.
     */
    @Composable
    private fun NavigationContainer(navController: NavHostController) = NavHost(
        modifier = Modifier.fillMaxSize(),
        navController = navController,
        startDestination = SplashRoute.route,
    ) {
        composable(SplashRoute.route) { Splash(navController) }
        composable(ProfilesRoute.route) { ProfilesScreen(navController) }
        // Route wrappers are built with the controller, and their Content receives the back-stack
        // entry passed to this lambda.
        composable(HomeRoute.route) { with(HomeNavRoute(navController)) { Content(it) } }
        composable(SubBrowserRoute.route) { with(SubBrowserNavRoute(navController)) { Content(it) } }
        composable(ContentDetailsRoute.route) { with(ContentDetailsNavRoute(navController)) { Content(it) } }
        composable(SearchRoute.route) { with(SearchNavRoute(navController)) { Content(it) } }
        composable(SettingsRoute.route) { with(SettingsNavRoute(navController)) { Content(it) } }
        composable(TvArchiveRoute.route) { with(TvArchiveNavRoute(navController)) { Content(it) } }
        composable(LiveTvPlayerRoute.route) { with(LiveTvPlayerNavRoute(navController)) { Content(it) } }
        // The player screens get only the controller, with no back-stack entry.
        composable(VideoPlayerRoute.route) { VideoPlayer(navController) }
        composable(CastPlayerRoute.route) { CastPlayer(navController) }
    }
}
