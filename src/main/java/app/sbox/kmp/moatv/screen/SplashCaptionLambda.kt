/*
 * Draws the splash screen's caption string from generated resources in a medium weight and the
 * dark overlay colour.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.caption
import app.sbox.kmp.moatv.theme.AppColors
import com.sbox.common.utils.TextStyles
import org.jetbrains.compose.resources.stringResource

internal object SplashCaptionLambda

/**
 * Medium 12sp caption text on the splash screen.
 */
@Composable
internal fun SplashCaptionLambda.renderCaption() {
    // Font size goes through TextStyles.scaledSp(12) instead of a fixed sp value, matching the
    // label text on the same screen.
    Text(
        text = stringResource(Res.string.caption),
        color = AppColors.overlayDark,
        fontSize = TextStyles.scaledSp(12),
        fontWeight = FontWeight.Medium,
    )
}
