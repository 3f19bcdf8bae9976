/*
 * Draws the rounded search icon in black at 80% opacity. It has no content description, so
 * accessibility services skip it. SearchComposables.searchIcon wraps it.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Search
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object SearchIconLambda {
    @Composable
    operator fun invoke() {
            Icon(
                        Icons.Rounded.Search,
                        contentDescription = null,
                        tint = Color.Black.copy(alpha = 0.8f)
                    )
        }
}
