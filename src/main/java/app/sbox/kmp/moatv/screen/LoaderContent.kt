/*
 * Renders a loading overlay from a LottieCompositionResult supplied by the caller. The result's
 * value is read each time content() composes. This lets the overlay appear on a later composition
 * once a value is available.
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

// Full-screen overlay with the Lottie loader centered, shown once the composition is loaded.
class LoaderContent(
    private val lottieResult: LottieCompositionResult,
) {
    @Composable
    fun content(scope: AnimatedVisibilityScope) {
        // A null value means no composition is available yet; returning early draws nothing, not
        // even the dark background.
        val composition = lottieResult.value
        if (composition == null) return

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors.overlayDark),
            contentAlignment = Alignment.Center,
        ) {
            // Playback of the animation follows the shared Overlay spec from LottieAnimationSpec.
            LoaderView(
                composition = composition,
                animationSpec = LottieAnimationSpec.Overlay,
            )
        }
    }
}
