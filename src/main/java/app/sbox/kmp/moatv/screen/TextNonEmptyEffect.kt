package app.sbox.kmp.moatv.screen

import androidx.compose.runtime.MutableState
import app.sbox.kmp.moatv.browse.PlaybackViewModel
import kotlinx.coroutines.CoroutineScope

internal class TextNonEmptyEffect(
    private val viewModel: PlaybackViewModel,
    private val textState: MutableState<Boolean>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Set on each run: true for a non-empty brandArt, false for an empty one.
        textState.value = viewModel.brandArt.isNotEmpty()
    }
}
