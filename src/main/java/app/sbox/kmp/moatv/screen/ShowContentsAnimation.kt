/*
 * Shows a loading animation centred over the full available area once its Lottie composition has
 * loaded.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.sbox.common.ui.LoaderView
import com.sbox.common.ui.LottieAnimationSpec
import io.github.alexzhirkevich.compottie.LottieCompositionResult

internal class ShowContentsAnimation(
    private val result: LottieCompositionResult,
) {
    @Composable
    fun renderAnimation(scope: AnimatedVisibilityScope) {
        val composition = result.value
        // Until the composition has loaded, value is null and nothing at all is drawn in its
        // place.
        if (composition != null) {
            // A full-size box with centre alignment puts the loader in the middle of the area it
            // is given.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                LoaderView(
                    composition = composition,
                    animationSpec = LottieAnimationSpec.Overlay,
                )
            }
        }
    }
}
