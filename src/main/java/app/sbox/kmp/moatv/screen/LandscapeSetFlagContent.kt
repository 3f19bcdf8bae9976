/*
 * Failure slot for a Coil image: when loading fails it draws nothing and only sets the shared flag
 * state to true.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.skydoves.landscapist.coil3.CoilImageState

internal class LandscapeSetFlagContent(
    private val flagState: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke(scope: BoxScope, item: CoilImageState.Failure) {
        flagState.value = true
    }
}
