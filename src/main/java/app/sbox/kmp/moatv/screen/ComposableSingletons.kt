package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Composable lambdas shared by the video player controls.
 */
object ComposableSingletons {
    val lambda1: @Composable RowScope.() -> Unit = VideoPlayerRowContent

    /**
     * Wrapped in a lambda because renderIcon is an extension on PrevIconLambda, not a composable
     * value.
     */
    val lambda2: @Composable (() -> Unit) = { PrevIconLambda.renderIcon() }

    val lambda3: @Composable (() -> Unit) = { ReplayIcon.Content() }

    val lambda4: @Composable (() -> Unit) = { ForwardIcon.Content() }

    val lambda5: @Composable (() -> Unit) = { NextIcon.Content() }
}
