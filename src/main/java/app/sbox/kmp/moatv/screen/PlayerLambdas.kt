package app.sbox.kmp.moatv.screen

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

object PlayerLambdas {
    /**
     * Each lambda is built once and kept here, so every getter call returns the same instance. An
     * unchanged lambda argument lets Compose skip recomposing the callers.
     */
    private val searchHintLambda: @Composable () -> Unit = { SearchHintLambda.renderSearchHint() }
    private val clearIconLambda: @Composable () -> Unit = { ClearIconLambda.renderClearIcon() }
    private val searchIconLambda: @Composable () -> Unit = { SearchIconLambda3.renderSearchIcon() }
    private val playbackErrorLambda: @Composable AnimatedVisibilityScope.() -> Unit = { PlaybackErrorLambda.renderPlaybackError(this) }

    fun getSearchHintLambda(): @Composable () -> Unit = searchHintLambda
    fun getClearIconLambda(): @Composable () -> Unit = clearIconLambda
    fun getSearchIconLambda(): @Composable () -> Unit = searchIconLambda
    fun getPlaybackErrorLambda(): @Composable AnimatedVisibilityScope.() -> Unit = playbackErrorLambda
}
