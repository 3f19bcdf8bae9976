package app.sbox.kmp.moatv.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.runtime.Composable
import app.sbox.kmp.shared.ui.theme.appTypography
import com.sbox.common.utils.SystemBarsController

private val darkColorPalette = darkColors(
    primary = AppColors.textWhiteMuted,
    primaryVariant = AppColors.textWhiteMuted,
    secondary = AppColors.accentTeal
)

@Composable
fun MoaTVTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = true,
    content: @Composable () -> Unit
) {
    // Both branches pick the same palette, which the theme below applies.
    val colors = if (darkTheme) darkColorPalette else darkColorPalette
    // This runs in the composable body, so the bar color is set again on every recomposition.
    SystemBarsController.getInstance().setBarColor(AppColors.backgroundDark)
    // Shapes are forwarded from the enclosing theme; colors and typography are replaced here.
    MaterialTheme(
        colors = colors,
        typography = appTypography(),
        shapes = MaterialTheme.shapes,
        content = content
    )
}
