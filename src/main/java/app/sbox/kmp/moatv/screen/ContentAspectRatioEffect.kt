/*
 * Picks a 16:9 modifier by the wide flag and stores it on the view model, where later readers of
 * modifier size the content.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.Modifier
import app.sbox.kmp.moatv.browse.PlaybackViewModel
import kotlinx.coroutines.CoroutineScope

internal class ContentAspectRatioEffect(
    private val wide: Boolean,
    private val viewModel: PlaybackViewModel,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        if (wide) {
            // E.g. 1000 px available gives 550 by about 309 px.
            viewModel.modifier = Modifier
                .fillMaxWidth(0.55f)
                .aspectRatio(16f / 9f)
        } else {
            viewModel.modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
        }
    }
}
