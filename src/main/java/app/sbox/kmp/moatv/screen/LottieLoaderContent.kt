/*
 * Draws a full-screen dark overlay with a centered Lottie loader animation, using the composition
 * from the LottieCompositionResult passed in at construction. The overlay absorbs clicks, so the
 * content behind it cannot be used while the overlay is shown. Nothing is drawn until a
 * composition is available.
 */
package app.sbox.kmp.moatv.screen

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
import com.sbox.common.ui.LottieAnimationSpec
import com.sbox.common.ui.LoaderView
import io.github.alexzhirkevich.compottie.LottieCompositionResult

class LottieLoaderContent(private val compositionResult: LottieCompositionResult) {
    @Composable
    fun LottieContent(scope: AnimatedVisibilityScope) {
        // While the result has no composition yet, the function returns at once and emits no
        // overlay or loader.
        val composition = compositionResult.value ?: return
        Box(
            // An empty click handler without indication keeps clicks from reaching the content underneath.
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors.overlayDark)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = remember { {} }
                ),
            contentAlignment = Alignment.Center
        ) {
            LoaderView(
                composition = composition,
                animationSpec = LottieAnimationSpec.Loader
            )
        }
    }
}
