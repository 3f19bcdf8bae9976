/*
 * Builds the root UI. It shares one navigation controller with AppViewModel and answers the debug
 * "getAppName" command. It starts the command handler once and lays out AppContent in a column
 * inside the theme.
 */
package app.sbox.kmp.moatv

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.layout.Layout
import androidx.navigation.compose.rememberNavController

import app.sbox.kmp.moatv.browse.AppViewModel
import app.sbox.kmp.moatv.theme.MoaTVTheme

import com.sbox.common.data.DebugConfig

import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.app_name

@Composable
fun App() {
    val navController = rememberNavController()
    // This runs on every recomposition, but rememberNavController keeps handing back the same
    // controller.
    AppViewModel.navController = navController

    // Register debug command handler
    DebugConfig.setCommandHandler { json ->
        when (json.get("func").asString("").lowercase()) {
            "getAppName".lowercase() -> {
                // Get app name from resources
                kotlinx.coroutines.runBlocking {
                    // runBlocking holds the calling thread until the string resource loads; any
                    // other func name yields an empty string.
                    org.jetbrains.compose.resources.getString(Res.string.app_name)
                }
            }
            else -> ""
        }
    }

    // The key true never changes, so the handler starts once and is cancelled when App leaves
    // composition.
    LaunchedEffect(true) {
        AppCommandHandler(navController).runSuspend(this)
    }

    MoaTVTheme {
        Layout(content = { AppContent(navController).Content() }, measurePolicy = ColumnMeasurePolicy)
    }
}
