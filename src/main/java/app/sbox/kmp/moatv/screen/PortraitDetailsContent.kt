/*
 * Draws the view model's fan art in a full-size Coil image, showing the portrait shimmer while
 * loading and the portrait blank failure content if it fails.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import app.sbox.kmp.moatv.browse.PlaybackViewModel
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.coil3.CoilImage
import com.skydoves.landscapist.rememberImageComponent

internal class PortraitDetailsContent(
    private val viewModel: PlaybackViewModel,
) {

    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // The lambda defers reading fanArt until the image loads; Crop covers the whole box,
        // trimming whichever dimension overflows.
        CoilImage(
            { viewModel.fanArt },
            Modifier.fillMaxSize(),
            component = rememberImageComponent(ContentDetailsLambdas.portraitShimmer),
            imageOptions = ImageOptions(contentScale = ContentScale.Crop),
            failure = ContentDetailsLambdas.portraitBlankFailure,
        )
    }
}
