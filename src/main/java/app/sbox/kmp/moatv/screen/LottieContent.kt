package app.sbox.kmp.moatv.screen

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import io.github.alexzhirkevich.compottie.LottieCompositionResult
import com.sbox.common.ui.LoaderView
import com.sbox.common.ui.LottieAnimationSpec

internal class LottieContent(private val composition: LottieCompositionResult) {

    /**
     * Composes the Lottie animation content.
     *
     * Displays a loader animation with the specified composition and animation spec,
     * or nothing while the composition is not available.
     */
    @Composable
    fun AnimatedVisibilityScope.composeLottieContent() {
        // While this is null nothing is drawn; the check runs again on every recomposition.
        val comp = composition.value
        if (comp != null) {
            Box(
                Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // The loader sits centred in the full space the parent allows.
                LoaderView(
                    composition = comp,
                    animationSpec = LottieAnimationSpec.Overlay
                )
            }
        }
    }
}

