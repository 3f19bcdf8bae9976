/*
 * Draws a fixed OK label, not taken from resources, in AppColors.pureWhiteOpaque at
 * TextStyles.scaledSp(16) inside a RowScope.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import app.sbox.kmp.moatv.theme.AppColors
import com.sbox.common.utils.TextStyles

internal object SplashOkTextLambda {
    @Composable
    fun RowScope.content() {
        Text(
            text = "OK",
            color = AppColors.pureWhiteOpaque,
            fontSize = TextStyles.scaledSp(16),
        )
    }
}
