package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import com.a.a.a.l
import com.a.a.b.c

/**
 * Composable lambdas used by the content details screen.
 */
internal object ContentDetailsLambdas {

    // Styled block with default settings beyond the two colors.
    val styledBlockVariantA: @Composable c.() -> Unit = {
        with(ContentDetailsStyledLambdaA) { drawStyledContentA() }
    }

    // Styled block with explicit values for the last three settings.
    val styledBlockVariantB: @Composable c.() -> Unit = {
        with(ContentDetailsStyledLambdaB) { drawStyledContentB() }
    }

    // Empty content block.
    val blankOverlayContentVariantA: @Composable BoxScope.(l) -> Unit = { item ->
        with(ContentDetailsBlankLambdaA) { drawBlankContent(item) }
    }

    // Empty content block.
    val blankOverlayContentVariantB: @Composable BoxScope.(l) -> Unit = { item ->
        with(ContentDetailsBlankLambdaB) { drawBlankContent(item) }
    }
}
