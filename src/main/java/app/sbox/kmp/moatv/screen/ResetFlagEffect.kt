/*
 * Effect body that clears the shared Boolean flag to false each time it runs.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class ResetFlagEffect(
    private val flagState: MutableState<Boolean>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        flagState.value = false
    }
}
