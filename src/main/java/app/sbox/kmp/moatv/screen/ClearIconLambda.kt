/*
 * Draws the clear icon for a search field in black at 80% opacity, with no content description, so
 * screen readers skip it.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object ClearIconLambda {
    @Composable
    fun renderClearIcon() {
        androidx.compose.material.Icon(
            imageVector = Icons.Default.Clear,
            contentDescription = null,
            tint = Color.Black.copy(alpha = 0.8f)
        )
    }
}
