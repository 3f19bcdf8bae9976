package app.sbox.kmp.moatv.screen

import androidx.compose.runtime.MutableState
import app.sbox.kmp.moatv.browse.PlayerViewModel
import kotlinx.coroutines.CoroutineScope

class ProgressUpdater(
    private val endMs: Long,
    private val startMs: Long,
    private val viewModel: PlayerViewModel,
    private val progressState: MutableState<Float>
) {
    
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        // Fraction elapsed at the last update, e.g. start 1000, end 5000, last update 3000 gives
        // 0.5. It is not clamped to 0..1; an empty window gives 0.
        val totalDuration = (endMs - startMs).toFloat()
        val currentDuration = (viewModel.lastUpdateMs - startMs).toFloat()
        progressState.value = try {
            if (totalDuration == 0f) 0.0f else currentDuration / totalDuration
        } catch (e: Exception) {
            0.0f
        }
    }
}
