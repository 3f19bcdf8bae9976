package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import com.skydoves.landscapist.coil3.CoilImageState

internal object HomeLambdas {
    /**
     * Draws the live TV icon.
     */
    val liveTvIconLambda: @Composable () -> Unit = { LiveTvIconLambda.drawLiveTvIcon() }

    /**
     * Settings icon
     */
    val settingsIconLambda: @Composable () -> Unit = { SettingsIconLambda.drawSettingsIcon() }

    /**
     * Search icon
     */
    val searchIconLambda: @Composable () -> Unit = { HomeSearchIconLambda.drawSearchIcon() }

    /**
     * Passes each item to HomeImageLambda inside the caller's BoxScope.
     */
    val homeContentLambda: @Composable BoxScope.(CoilImageState.Failure) -> Unit = { item -> HomeImageLambda.renderImage(this, item) }
}
