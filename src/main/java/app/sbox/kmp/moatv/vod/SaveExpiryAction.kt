package app.sbox.kmp.moatv.vod

import com.sbox.common.json.JsonObject
import com.sbox.common.utils.AppStorage
import com.sbox.common.utils.ContentDecoder
import kotlin.time.Clock
import kotlin.time.DurationUnit
import kotlin.time.ExperimentalTime
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope

/**
 * Writes [savedPrefs] to storage under [key] and stores a timestamp six hours ahead
 * in [prefs] under "uepgTs", ignoring any failure.
 */
internal class SaveExpiryAction(
    private val key: String,
    private val savedPrefs: JsonObject,
    private val prefs: JsonObject,
) {
    @OptIn(ExperimentalTime::class)
    suspend fun runSuspend(scope: CoroutineScope) {
        try {
            val store = AppStorage.getInstance()
            val encoded = ContentDecoder.getInstance().encode(savedPrefs.toJsonString())
            store.writeFile(key, encoded)
            // Set only after the write succeeds, as 6 hours ahead of now in epoch milliseconds
            // (now + 21,600,000). Only the in-memory prefs object changes here.
            prefs.put("uepgTs", (Clock.System.now() + 6.toDuration(DurationUnit.HOURS)).toEpochMilliseconds())
        } catch (_: Exception) {
        }
    }
}
