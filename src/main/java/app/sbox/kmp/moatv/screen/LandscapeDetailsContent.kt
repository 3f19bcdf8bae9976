package app.sbox.kmp.moatv.screen

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import app.sbox.kmp.moatv.browse.PlaybackViewModel
import com.a.a.n

internal class LandscapeDetailsContent(
    private val viewModel: PlaybackViewModel,
) {

    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // The title is passed as a lambda, so it is read when called. Crop fills the full-size box
        // and cuts off whatever overflows.
        com.a.a.a.a(
            { viewModel.title },
            Modifier.fillMaxSize(),
            component = com.a.a.b.a(ContentDetailsLambdas.landscapeComponent),
            imageOptions = n(contentScale = ContentScale.Crop),
            failure = ContentDetailsLambdas.landscapeFailure,
        )
    }
}
