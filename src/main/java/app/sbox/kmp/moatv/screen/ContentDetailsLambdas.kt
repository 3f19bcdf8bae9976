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
    val styledBlockVariantA: @Composable ImagePluginComponent.() -> Unit = {
        with(ContentDetailsStyledLambdaA) { drawStyledContentA() }
    }

    // Styled block with explicit values for the last three settings.
    val styledBlockVariantB: @Composable ImagePluginComponent.() -> Unit = {
        with(ContentDetailsStyledLambdaB) { drawStyledContentB() }
    }

    // Empty content block.
    val blankOverlayContentVariantA: @Composable BoxScope.(CoilImageState.Failure) -> Unit = { item ->
        with(ContentDetailsBlankLambdaA) { drawBlankContent(item) }
    }

    // Empty content block.
    val blankOverlayContentVariantB: @Composable BoxScope.(CoilImageState.Failure) -> Unit = { item ->
        with(ContentDetailsBlankLambdaB) { drawBlankContent(item) }
    }
}
