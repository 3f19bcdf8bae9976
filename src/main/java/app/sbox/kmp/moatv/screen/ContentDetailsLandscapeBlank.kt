package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import com.skydoves.landscapist.coil3.CoilImageState

/**
 * Matches the BoxScope.(CoilImageState.Failure) slot so the overlay renders nothing for any item.
 */
internal object ContentDetailsLandscapeBlank {
    // Intentionally draws nothing.
    @Composable
    fun BoxScope.drawBlankContent(item: CoilImageState.Failure) {
    }
}
