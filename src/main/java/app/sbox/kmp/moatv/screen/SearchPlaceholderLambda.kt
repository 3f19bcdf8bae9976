/*
 * Shows the fixed text Search... in black at 60% opacity at TextStyles.scaledSp(16). It is used
 * through SearchComposables.placeholder.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.sbox.common.utils.TextStyles

internal object SearchPlaceholderLambda {
    @Composable
    operator fun invoke() {
            Text(
                        text = "Search...",
                        color = Color.Black.copy(alpha = 0.6f),
                        fontSize = TextStyles.scaledSp(16)
                    )
        }
}
