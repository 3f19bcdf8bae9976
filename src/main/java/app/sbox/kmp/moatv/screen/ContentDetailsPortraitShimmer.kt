/*
 * Adds a shimmer placeholder plugin to an image component, setting only the node and cursor colors
 * and leaving every other setting at Shimmer's defaults.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.runtime.Composable
import app.sbox.kmp.moatv.theme.AppColors
import com.skydoves.landscapist.ImagePluginComponent
import com.skydoves.landscapist.Shimmer
import com.skydoves.landscapist.ShimmerPlugin

internal object ContentDetailsPortraitShimmer {
    @Composable
    fun ImagePluginComponent.drawShimmer() {
        add(ShimmerPlugin(Shimmer(
            nodeColor = AppColors.backgroundDark,
            cursorColor = AppColors.textWhiteMuted.copy(alpha = 0.5f)
        )))
    }
}
