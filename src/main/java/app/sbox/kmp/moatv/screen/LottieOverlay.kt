/*
 * Draws a full-size dark backdrop with the loader animation centred on it, inside an
 * AnimatedVisibility block. While the composition result has no value, nothing is drawn at all,
 * backdrop included. The overlay therefore becomes visible only once the composition has finished
 * loading, even if the surrounding visibility is already on.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.sbox.kmp.moatv.theme.AppColors
import com.sbox.common.ui.LoaderView
import com.sbox.common.ui.LottieAnimationSpec
import io.github.alexzhirkevich.compottie.LottieCompositionResult

/**
 * Lottie 加载动画覆盖层：
 * Lottie animation overlay, centered on a full-size background; nothing is shown until the composition is ready.
 */
class LottieOverlay(
    private val compositionResult: LottieCompositionResult
) {

    @Composable
    fun AnimatedVisibilityScope.renderLottie() {
        compositionResult.value?.let {
            Box(Modifier.fillMaxSize().background(AppColors.overlayDark), Alignment.Center) {
                LoaderView(composition = it, animationSpec = LottieAnimationSpec.Overlay)
            }
        }
    }
}
