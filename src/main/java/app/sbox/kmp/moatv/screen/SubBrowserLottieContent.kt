/*
 * Shows the loader animation centred on a full-size overlay once a Lottie composition has loaded.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.sbox.kmp.moatv.theme.AppColors.overlayDark
import com.sbox.common.ui.LoaderView
import com.sbox.common.ui.LottieAnimationSpec
import io.github.alexzhirkevich.compottie.LottieCompositionResult

internal class SubBrowserLottieContent(
    private val compositionResult: LottieCompositionResult,
) {
    @Composable
    fun drawLoadedComposition(scope: AnimatedVisibilityScope) {
        // While the composition result has no value, the call returns early and nothing is drawn,
        // not even the overlay.
        val composition = compositionResult.value ?: return

        // The box covers the whole parent with the overlayDark background, so the loader sits over
        // whatever is behind it.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(overlayDark),
            contentAlignment = Alignment.Center,
        ) {
            LoaderView(
                composition = composition,
                animationSpec = LottieAnimationSpec.Loader,
            )
        }
    }
}
