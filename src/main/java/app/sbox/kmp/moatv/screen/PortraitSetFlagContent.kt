/*
 * Failure slot for a Coil image: instead of drawing anything, it marks the shared Boolean state
 * true when loading fails.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.skydoves.landscapist.coil3.CoilImageState

internal class PortraitSetFlagContent(
    private val flagState: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke(scope: BoxScope, item: CoilImageState.Failure) {
        flagState.value = true
    }
}
