/*
 * Renders the license dialog as an overlay whose visibility follows LicenseState.isVisible.
 */
package app.sbox.kmp.moatv.dialog

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@Composable
fun showLicenseDialog(dialogState: LicenseState) {
    // The content slides up from one full height below and slides back down when hidden, leaving
    // composition once the exit animation ends; the 80% black background is set on the animated
    // container.
    AnimatedVisibility(
        visible = dialogState.isVisible,
        modifier = Modifier.background(Color.Black.copy(alpha = 0.8f)),
        enter = slideInVertically { it },
        exit = slideOutVertically { it },
        content = {
            LicenseDialogContent(dialogState)
                .renderContent(this)
        }
    )
}
