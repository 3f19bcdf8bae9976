/*
 * Wraps the composable Trail so a caller holding the entry values, nav controller and view model
 * can draw it through one method.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import app.sbox.kmp.moatv.browse.SettingsViewModel
import com.sbox.common.json.JsonObject

/**
 * Renders [SettingsScreen.Trail] for the given entry values.
 */
class SettingsRowTrail(
    private val values: JsonObject,
    private val navController: NavHostController,
    private val viewModel: SettingsViewModel,
) {
    @Composable
    fun SettingsContent() {
        // Passes all three constructor values through unchanged, and this class keeps no state of
        // its own.
        Trail(values, navController, viewModel)
    }
}
