// Stand-in for the maker's common UI library (com.sbox.common.ui): plays a Lottie loading
// animation in a loop; playback is handed on to Compottie.
package com.sbox.common.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.github.alexzhirkevich.compottie.Compottie
import io.github.alexzhirkevich.compottie.LottieComposition
import io.github.alexzhirkevich.compottie.rememberLottiePainter

/** Size and repeat count of a loader animation. */
class LottieAnimationSpec(val size: Dp, val iterations: Int = Compottie.IterateForever) {
    companion object {
        /** The full-screen loading overlays. */
        val Overlay = LottieAnimationSpec(160.dp)

        /** Loaders inside a page or a row, such as the 160dp row footers. */
        val Loader = LottieAnimationSpec(100.dp)
    }
}

@Composable
fun LoaderView(composition: LottieComposition?, animationSpec: LottieAnimationSpec) {
    Image(
        painter = rememberLottiePainter(composition, iterations = animationSpec.iterations),
        contentDescription = null,
        modifier = Modifier.size(animationSpec.size),
    )
}
