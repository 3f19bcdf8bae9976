/*
 * Runs one startup step, chosen by the splash view model's activationCode. The "init" step clears
 * cached state, starts a prefetch, reads account data and sets activationCode to "checkAuth" or
 * "inputCode". The other codes run a loader, run an auth check, set the loading flag, or navigate
 * home. Any other code does nothing.
 */
package app.sbox.kmp.moatv.screen

import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
import app.sbox.kmp.moatv.api.ApiClient2
import app.sbox.kmp.moatv.browse.AppViewModel
import app.sbox.kmp.moatv.browse.SplashViewModel
import app.sbox.kmp.moatv.channels.MenuRepository
import app.sbox.kmp.moatv.navigation.HomeRoute
import app.sbox.kmp.moatv.playback.YoutubePlayerService
import kotlin.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class StartupRouteLambda(
    private val viewModel: SplashViewModel,
    private val navController: NavHostController
) {
    suspend fun invokeInScope(scope: CoroutineScope) {
        when(viewModel.activationCode) {
            "init" -> {
                // Runs on IO so the clears and the account fetch stay off the main thread; the
                // result is handed back on Main.
                scope.launch(Dispatchers.IO) {
                    AppViewModel.analytics.clear()
                    ApiClient2.mainConfig.clear()
                    MenuRepository.getInstance().pinStore.clear()
                    // This child coroutine runs the prefetch at the same time as the account
                    // fetch, so the fetch does not wait for it.
                    launch(Dispatchers.IO) { YoutubePlayerService.startPrefetch() }

                    val acc = MenuRepository.getInstance().fetchOassData()
                    // With -1 as the fallback, a missing opState can never pass the == 0 test.
                    val account1 = acc.get("opState").asInt(-1)
                    var auth: Boolean
                    // An exception while reading or storing expiry, prepayCode or person_sn leaves
                    // auth false.
                    try {
                        // Both times are epoch milliseconds: with opState 0, an expiry 1 ms after
                        // now gives auth true, and an expiry equal to now gives false.
                        val now = Clock.System.now().toEpochMilliseconds()
                        val account = acc.get("expiry").asLong()
                        MenuRepository.getInstance().getHomeInfo().put("expiry", account)
                        MenuRepository.getInstance().getHomeInfo().put("prepayCode", acc.get("prepayCode").asString())
                        MenuRepository.getInstance().getPendingState().put("email", acc.get("person_sn").asString())
                        // valid when opState is 0 and the expiry lies in the future
                        auth = account1 == 0 && account > now
                    } catch (e: Exception) {
                        auth = false
                    }

                    // activationCode is written on Main, and the new value names one of the
                    // branches below.
                    withContext(Dispatchers.Main) {
                        viewModel.activationCode = if (auth) "checkAuth" else "inputCode" // 跳转到后续的启动步骤
                    }
                }
            }
            "load" -> {
                scope.launch(Dispatchers.Main) {
                    StartupLoader(viewModel)(this)
                }
            }
            "start" -> {
                // Pops the current entry before navigating so it is left off the back stack;
                // launchSingleTop avoids a second Home on top.
                navController.popBackStack()
                navController.navigate(HomeRoute.route) { launchSingleTop = true }
            }
            "checkAuth" -> {
                scope.launch(Dispatchers.Main) {
                    AppStartupCheck(viewModel).runSuspend(this)
                }
            }
            "inputCode" -> {
                // Only sets the loading flag; no further step starts here.
                scope.launch(Dispatchers.Main) { viewModel.isLoading = true }
            }
        }
    }
}
