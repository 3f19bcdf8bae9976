/*
 * Seeks the player by the offset held in position and skips a zero offset; a null offset is still
 * passed on, as zero.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.runtime.MutableState
import app.sbox.kmp.moatv.browse.VideoPlayerViewModel

internal class SeekOnChangeEffect(
    private val viewModel: VideoPlayerViewModel,
    private val position: MutableState<Long?>
) {
    fun runInScope() {
        if (position.value != 0L) {
            viewModel.seekBy(position.value ?: 0L)
        }
    }
}
