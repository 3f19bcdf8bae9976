/*
 * Draws the search icon in black at 80% opacity with no content description, the same tint as the
 * clear icon.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.rememberVectorPainter

internal object LiveTvSearchIconLambda {
    @Composable
    fun renderSearchIcon() {
        androidx.compose.material.Icon(
            painter = rememberVectorPainter(Icons.Default.Search),
            contentDescription = null,
            tint = Color.Black.copy(alpha = 0.8f)
        )
    }
}
