/*
 * Holds a stored composable for a bold blue back button that hides the PIN dialog and, when a nav
 * controller is set, pops the navigation stack.
 */
package app.sbox.kmp.moatv.browse

import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.back
import app.sbox.kmp.moatv.theme.AppColors
import org.jetbrains.compose.resources.stringResource

// Deactivates the player session and leaves the player screen.
val backButton: @Composable () -> Unit = {
    TextButton(onClick = {
        AppViewModel.pinDialog.setVisible(false)
        AppViewModel.navController?.navigateUp()
    }) {
        // Label text is looked up from the generated Res string resources at composition time.
        Text(
            stringResource(Res.string.back),
            color = AppColors.infoBlue,
            fontWeight = FontWeight.Bold
        )
    }
}
