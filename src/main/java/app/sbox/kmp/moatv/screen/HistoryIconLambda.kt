/*
 * Draws the rounded history icon in black at 60% opacity. Its null content description makes
 * accessibility services treat it as decorative.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.HistoryEdu
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object HistoryIconLambda {
    @Composable
    operator fun invoke() {
            Icon(
                        Icons.Rounded.HistoryEdu,
                        contentDescription = null,
                        tint = Color.Black.copy(alpha = 0.6f)
                    )
        }
}
