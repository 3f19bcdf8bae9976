package app.sbox.kmp.moatv.screen

import androidx.compose.runtime.Composable
import app.sbox.kmp.moatv.theme.AppColors
import com.skydoves.landscapist.ImagePluginComponent
import com.skydoves.landscapist.Shimmer
import com.skydoves.landscapist.ShimmerPlugin

internal object ContentDetailsLandscapeShimmer {
    @Composable
    fun ImagePluginComponent.drawShimmer() {
        // Same two colors as the portrait shimmer. The three extra arguments replace Shimmer's
        // defaults, so changes here do not reach the portrait one.
        add(ShimmerPlugin(Shimmer(
            nodeColor = AppColors.backgroundDark,
            cursorColor = AppColors.textWhiteMuted.copy(alpha = 0.5f),
            cornerRadiusPercent = 0.65f,
            heightFraction = 20f,
            borderWidthDp = 500
        )))
    }
}
