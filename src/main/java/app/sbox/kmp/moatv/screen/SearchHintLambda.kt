/*
 * Renders the search field's placeholder text in black at 60% opacity, with its font size scaled
 * through TextStyles.scaledSp.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.sbox.common.utils.TextStyles

internal object SearchHintLambda {
    @Composable
    fun renderSearchHint() {
        Text(
            text = "Search...",
            color = Color.Black.copy(alpha = 0.6f),
            fontSize = TextStyles.scaledSp(16)
        )
    }
}
