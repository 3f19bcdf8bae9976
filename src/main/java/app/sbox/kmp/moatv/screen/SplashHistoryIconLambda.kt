/*
 * Draws the rounded HistoryEdu vector as a decorative icon with a null contentDescription, tinted
 * black at 60 percent opacity, through a painter kept across recompositions.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.HistoryEdu
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.rememberVectorPainter

internal object SplashHistoryIconLambda {
    @Composable
    fun content() {
        Icon(
            rememberVectorPainter(Icons.Rounded.HistoryEdu),
            contentDescription = null,
            tint = Color.Black.copy(alpha = 0.6f)
        )
    }
}
