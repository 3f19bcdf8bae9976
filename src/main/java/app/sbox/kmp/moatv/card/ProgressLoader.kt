/*
 * Fills a ProgressState with an item's watched fraction from the MenuRepository singleton, but
 * only while the progress is still unloaded.
 */
package app.sbox.kmp.moatv.card

import app.sbox.kmp.moatv.channels.MenuRepository
import app.sbox.kmp.moatv.model.ProgressState
import com.sbox.common.json.JsonObject
import kotlinx.coroutines.CoroutineScope

class ProgressLoader(
    private val state: ProgressState,
    private val item: JsonObject
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // -1 marks a progress value that has not been loaded yet
        if (state.progress == -1f) {
            state.progress =
                try {
                    // The fraction is p divided by d, so p=30 and d=120 gives 0.25. Any exception
                    // leaves -1, so a later call tries again.
                    val o = MenuRepository.getInstance().getWatchProgress(item)
                    (o.get("p").asLong().toDouble() / o.get("d").asLong()).toFloat()
                } catch (e: Exception) {
                    -1f
                }
        }
    }
}
