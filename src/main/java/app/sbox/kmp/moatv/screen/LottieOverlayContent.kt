/*
 * Draws a full-screen dark overlay with a centred Lottie loader, as content for an
 * animated-visibility block. Nothing is drawn until the composition result holds a composition.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import io.github.alexzhirkevich.compottie.LottieCompositionResult
import app.sbox.kmp.moatv.theme.AppColors
import com.sbox.common.ui.LoaderView
import com.sbox.common.ui.LottieAnimationSpec

class LottieOverlayContent(private val compositionResult: LottieCompositionResult) {
    @Composable
    fun content(scope: AnimatedVisibilityScope) {
        // The value is null until a composition is available, so the overlay stays empty before
        // then.
        val composition = compositionResult.value
        if (composition != null) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(AppColors.overlayDark),
                contentAlignment = Alignment.Center
            ) {
                LoaderView(composition = composition, animationSpec = LottieAnimationSpec.Overlay)
            }
        }
    }
}
