package app.sbox.kmp.moatv.dialog

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.sbox.common.json.JsonObject

/**
 * State of the app-info dialog: the latest-app entry it shows ("version", "details", "path",
 * "mustUpdate") and what closing it runs.
 */
class AppInfoState {
    var visible by mutableStateOf(false)
    var config by mutableStateOf(JsonObject())
        private set
    var onDismiss: () -> Unit = {}
        private set

    /** Shows [latest]; [onDismiss] runs once the dialog is closed. */
    fun showUpdate(latest: JsonObject, onDismiss: () -> Unit) {
        config = latest
        this.onDismiss = onDismiss
        visible = true
    }

    fun clear() {
        visible = false
        config = JsonObject()
        onDismiss = {}
    }
}
