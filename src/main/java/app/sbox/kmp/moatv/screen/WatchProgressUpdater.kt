package app.sbox.kmp.moatv.screen

import androidx.compose.runtime.MutableState
import app.sbox.kmp.moatv.model.ProgressState
import com.sbox.common.json.JsonObject
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

// ============ UPDATE WATCH PROGRESS ============

class WatchProgressUpdater(
    private val progressRef: Ref.ObjectRef<ProgressState>,
    private val item: JsonObject,
    private val progressState: Ref.ObjectRef<MutableState<Float>>,
) {

    suspend fun runScoped(scope: CoroutineScope) {
        // Compute progress as p / d if not already set (-1 means unset)
        if (progressRef.element.progress == -1f) {
            progressRef.element.progress = try {
                // Double division, so p=1200, d=4800 gives 0.25. A zero d (Infinity or NaN) counts
                // as unknown, like missing or unreadable fields.
                item.getLong("p").toDouble().div(item.getLong("d")).toFloat().takeIf { it.isFinite() } ?: -1f
            } catch (_: Exception) {
                -1f
            }
        }

        // Publish progress to UI state, falling back to 0 when unknown
        if (progressRef.element.progress != -1f) {
            // The -1 sentinel never reaches the UI; unknown progress shows as 0.
            progressState.element.value = progressRef.element.progress
        } else {
            progressState.element.value = 0f
        }

    }
}
