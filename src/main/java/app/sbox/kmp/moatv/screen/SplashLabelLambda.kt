/*
 * Draws the splash screen's label string with the same colour, size and weight as the caption.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.label
import app.sbox.kmp.moatv.theme.AppColors
import com.sbox.common.utils.TextStyles
import org.jetbrains.compose.resources.stringResource

internal object SplashLabelLambda

/**
 * Medium 12sp label text on the splash screen.
 */
@Composable
internal fun SplashLabelLambda.renderLabel() {
    // Only the string resource differs from SplashCaptionLambda.renderCaption, so a style change
    // must be made in both places.
    Text(
        text = stringResource(Res.string.label),
        color = AppColors.overlayDark,
        fontSize = TextStyles.scaledSp(12),
        fontWeight = FontWeight.Medium,
    )
}
