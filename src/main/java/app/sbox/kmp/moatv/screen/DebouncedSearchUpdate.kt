/*
 * Waits 750 ms when the trimmed keyword differs from the last query, then fires the update
 * callback and records the trimmed field text as the new last query.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import app.sbox.kmp.moatv.browse.SearchViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class DebouncedSearchUpdate(
    private val model: SearchViewModel,
    private val onUpdate: () -> Unit,
    private val textState: MutableState<TextFieldValue>,
) {
    suspend fun runDebounce(scope: CoroutineScope) {
        // Only re-query once the trimmed keyword differs from the last query.
        if (!model.keyword.trim().equals(model.secondaryQuery, ignoreCase = true)) {
            delay(750L)
            onUpdate()
            // Set after onUpdate, so the callback still sees the previous secondaryQuery value.
            model.secondaryQuery = textState.value.text.trim()
        }
    }
}
