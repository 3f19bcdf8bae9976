package app.sbox.kmp.moatv.screen

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

object PlayerLambdas {
    /**
     * Each lambda is built once and kept here, so every caller gets the same instance. An
     * unchanged lambda argument lets Compose skip recomposing the callers.
     */
    val searchHintLambda: @Composable () -> Unit = { SearchHintLambda.renderSearchHint() }
    val clearIconLambda: @Composable () -> Unit = { ClearIconLambda.renderClearIcon() }
    val searchIconLambda: @Composable () -> Unit = { LiveTvSearchIconLambda.renderSearchIcon() }
    val playbackErrorLambda: @Composable AnimatedVisibilityScope.() -> Unit = { PlaybackErrorLambda.renderPlaybackError(this) }
}
