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

internal class LandscapeDetailsContent(
    private val viewModel: PlaybackViewModel,
) {

    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // Fan art is passed as a lambda, so it is read when called. Crop fills the full-size box
        // and cuts off whatever overflows.
        CoilImage(
            { viewModel.fanArt },
            Modifier.fillMaxSize(),
            component = rememberImageComponent(ContentDetailsLambdas.landscapeShimmer),
            imageOptions = ImageOptions(contentScale = ContentScale.Crop),
            failure = ContentDetailsLambdas.landscapeBlankFailure,
        )
    }
}
