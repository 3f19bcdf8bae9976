package app.sbox.kmp.moatv.screen

import androidx.compose.runtime.MutableState
import app.sbox.kmp.moatv.model.ProgressState
import com.sbox.common.json.JsonObject
import kotlinx.coroutines.CoroutineScope

// ============ UPDATE WATCH PROGRESS ============

class WatchProgressUpdater(
    private val progressData: ProgressState,
    private val item: JsonObject,
    private val progressState: MutableState<Float>,
) {

    suspend fun runScoped(scope: CoroutineScope) {
        // Compute progress as p / d if not already set (-1 means unset)
        if (progressData.progress == -1f) {
            progressData.progress = try {
                // Double division, so p=1200, d=4800 gives 0.25. A zero d (Infinity or NaN) counts
                // as unknown, like missing or unreadable fields.
                item.getLong("p").toDouble().div(item.getLong("d")).toFloat().takeIf { it.isFinite() } ?: -1f
            } catch (_: Exception) {
                -1f
            }
        }

        // Publish progress to UI state, falling back to 0 when unknown
        if (progressData.progress != -1f) {
            // The -1 sentinel never reaches the UI; unknown progress shows as 0.
            progressState.value = progressData.progress
        } else {
            progressState.value = 0f
        }

    }
}
