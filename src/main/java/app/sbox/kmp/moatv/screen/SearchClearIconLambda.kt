/*
 * Draws the rounded Clear icon in black at 80 percent opacity; the null contentDescription marks
 * it decorative, so accessibility services do not announce it.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Clear
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object SearchClearIconLambda {
    @Composable
    fun content() {
        Icon(
            imageVector = Icons.Rounded.Clear,
            contentDescription = null,
            tint = Color.Black.copy(alpha = 0.8f)
        )
    }
}
