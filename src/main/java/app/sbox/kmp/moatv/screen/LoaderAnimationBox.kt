/*
 * Draws a full-screen dark overlay with a centered Lottie loader inside an animated visibility
 * scope, once the composition has loaded. The clickable modifier has an empty handler and no
 * indication, so it takes taps with no ripple and keeps them from reaching the screen underneath.
 * Its interaction source is remembered, so it survives recomposition.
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
import io.github.alexzhirkevich.compottie.LottieCompositionResult
import com.sbox.common.ui.LoaderView
import com.sbox.common.ui.LottieAnimationSpec

class LoaderAnimationBox(private val result: LottieCompositionResult) {

    @Composable
    fun renderLoader(scope: AnimatedVisibilityScope) {

        // Nothing is drawn until result.value holds a composition.
        result.value?.let { composition ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(AppColors.overlayDark)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = { },
                    ),
                contentAlignment = Alignment.Center,
            ) {
                LoaderView(composition = composition, animationSpec = LottieAnimationSpec.Overlay)
            }
        }
    }
}

