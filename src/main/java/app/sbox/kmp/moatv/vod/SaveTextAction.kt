package app.sbox.kmp.moatv.vod

import com.sbox.common.utils.AppStorage
import com.sbox.common.utils.ContentDecoder
import kotlinx.coroutines.CoroutineScope

/** Encodes [value] and writes it to storage under [key], ignoring any failure. */
internal class SaveTextAction(
    private val key: String,
    private val value: String,
) {
    suspend fun runSuspend(scope: CoroutineScope) {
        // Any failure in lookup, encoding or writing is swallowed, so callers cannot tell whether
        // the value was stored.
        try {
            val store = AppStorage.getInstance()
            val encoded = ContentDecoder.getInstance().encode(value)
            store.writeFile(key, encoded)
        } catch (_: Exception) {
        }
    }
}
