package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import com.skydoves.landscapist.coil3.CoilImageState
import com.skydoves.landscapist.ImagePluginComponent

/**
 * Composable lambdas used by the content details screen.
 */
internal object ContentDetailsLambdas {

    // Styled block with default settings beyond the two colors.
    val portraitShimmer: @Composable ImagePluginComponent.() -> Unit = {
        with(ContentDetailsPortraitShimmer) { drawShimmer() }
    }

    // Styled block with explicit values for the last three settings.
    val landscapeShimmer: @Composable ImagePluginComponent.() -> Unit = {
        with(ContentDetailsLandscapeShimmer) { drawShimmer() }
    }

    // Empty content block.
    val portraitBlankFailure: @Composable BoxScope.(CoilImageState.Failure) -> Unit = { item ->
        with(ContentDetailsPortraitBlank) { drawBlankContent(item) }
    }

    // Empty content block.
    val landscapeBlankFailure: @Composable BoxScope.(CoilImageState.Failure) -> Unit = { item ->
        with(ContentDetailsLandscapeBlank) { drawBlankContent(item) }
    }
}
