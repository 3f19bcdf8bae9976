/*
 * Draws the rounded replay-ten icon as a stateless composable, fixed at 32 dp and tinted with the
 * theme's muted white, labelled "Replay" for accessibility.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Replay10
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.unit.dp
import app.sbox.kmp.moatv.theme.AppColors

internal object ReplayIcon {
    @Composable
    fun Content() {
        // The painter is remembered, so recompositions at this call site reuse it.
        Icon(
            painter = rememberVectorPainter(Icons.Rounded.Replay10),
            contentDescription = "Replay",
            modifier = Modifier.size(32.dp),
            tint = AppColors.textWhiteMuted
        )
    }
}
