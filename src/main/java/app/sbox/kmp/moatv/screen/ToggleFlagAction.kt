/*
 * Flips the player view model's controlsVisible flag on each run, so two runs restore the original
 * state. Invoking delegates to runSuspend.
 */
package app.sbox.kmp.moatv.screen

import app.sbox.kmp.moatv.browse.PlayerViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * 切换控制面板显隐
 */
class ToggleFlagAction(
    private val viewModel: PlayerViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) = runSuspend(scope)

    suspend fun runSuspend(scope: CoroutineScope) {
        viewModel.controlsVisible = !viewModel.controlsVisible
    }
}
