/*
 * Shows a blocking loader once a Lottie composition is loaded. Content reads result.value on each
 * recomposition and, when it is non-null, covers the space with a scrim that absorbs input and
 * centers LoaderView on it.
 */
package app.sbox.kmp.moatv

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.sbox.kmp.moatv.theme.AppColors
import com.sbox.common.ui.LoaderView
import com.sbox.common.ui.LottieAnimationSpec
import io.github.alexzhirkevich.compottie.LottieCompositionResult

/**
 * Full-screen loading overlay: a dark scrim that swallows clicks, with the
 * Lottie loader centered on it.
 *
 * Draws nothing until the composition of [result] is available.
 */
internal class LottieAnimationContent(private val result: LottieCompositionResult) {
    @Composable
    fun AnimatedVisibilityScope.Content() {
        // While the value is null, nothing is emitted, so the screen underneath stays interactive.
        val composition = result.value ?: return
        // An empty onClick with no indication takes taps without a ripple, and the remembered
        // source survives recomposition.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors.overlayDark)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = {},
                ),
            contentAlignment = Alignment.Center,
        ) {
            // Overlay is the animation spec chosen for this use.
            LoaderView(
                composition = composition,
                animationSpec = LottieAnimationSpec.Overlay,
            )
        }
    }
}
