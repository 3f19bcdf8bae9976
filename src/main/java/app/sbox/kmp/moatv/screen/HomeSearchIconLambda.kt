/*
 * Draws a fixed 28 dp search glyph with no parameters, so it fits any @Composable () -> Unit slot.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.unit.dp
import app.sbox.kmp.moatv.theme.AppColors

/**
 * Search icon
 * rememberVectorPainter(Icons.Default.Search) + AppColors.textWhiteMuted
 */
internal object HomeSearchIconLambda {
    @Composable
    fun drawSearchIcon() {
        // rememberVectorPainter keeps one painter across recompositions, the tint recolors the
        // whole vector, and the description is what accessibility services announce.
        Icon(
            painter = rememberVectorPainter(Icons.Default.Search),
            contentDescription = "search icon",
            modifier = Modifier.size(28.dp),
            tint = AppColors.textWhiteMuted
        )
    }
}
