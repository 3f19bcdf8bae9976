/*
 * Holds the player-control composable lambdas as single shared values, so callers reuse the same
 * lambda instances, each icon lambda calling its renderer object.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Composable lambdas shared by the video player controls.
 */
object ComposableSingletons {
    val backLabel: @Composable RowScope.() -> Unit = VideoPlayerRowContent

    val prevIcon: @Composable (() -> Unit) = { PrevIconLambda.renderIcon() }

    val replayIcon: @Composable (() -> Unit) = { ReplayIcon.Content() }

    val forwardIcon: @Composable (() -> Unit) = { ForwardIcon.Content() }

    val nextIcon: @Composable (() -> Unit) = { NextIcon.Content() }
}
