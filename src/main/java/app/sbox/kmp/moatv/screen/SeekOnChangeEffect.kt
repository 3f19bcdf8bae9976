package app.sbox.kmp.moatv.screen

import androidx.compose.runtime.MutableState
import app.sbox.kmp.moatv.browse.PlayerViewModel2

internal class SeekOnChangeEffect(
    private val viewModel: PlayerViewModel2,
    private val position: MutableState<Long?>
) {
    fun runInScope() {
        // Zero means no offset, so no seek call is made.
        if (position.value != 0L) {
            viewModel.seekBy(position.value ?: 0L)
        }
    }
}
