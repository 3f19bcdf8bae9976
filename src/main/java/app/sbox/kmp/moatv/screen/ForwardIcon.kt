/*
 * Draws the rounded forward-ten icon as a stateless composable, fixed at 32 dp and tinted with the
 * theme's muted white, with "Forward" as its accessibility label.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Forward10
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.unit.dp
import app.sbox.kmp.moatv.theme.AppColors

internal object ForwardIcon {
    @Composable
    fun Content() {
        // The vector is wrapped in a remembered painter, so recompositions of this call site reuse
        // it.
        Icon(
            painter = rememberVectorPainter(Icons.Rounded.Forward10),
            contentDescription = "Forward",
            modifier = Modifier.size(32.dp),
            tint = AppColors.textWhiteMuted
        )
    }
}
