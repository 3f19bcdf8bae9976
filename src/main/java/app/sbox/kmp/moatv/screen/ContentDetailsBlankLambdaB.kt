package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import com.a.a.a.l

/**
 * Matches the BoxScope.(l) slot so the overlay renders nothing for any item.
 */
internal object ContentDetailsBlankLambdaB {
    // Intentionally draws nothing.
    @Composable
    fun BoxScope.drawBlankContent(item: l) {
    }
}
