package app.sbox.kmp.moatv.dialog

import androidx.compose.runtime.mutableStateOf

/**
 * Visibility lives in Compose state, so showLicenseDialog recomposes whenever it changes.
 */
class LicenseState {
    private val visibleState = mutableStateOf(false)

    @set:JvmName("updateVisible")
    var isVisible: Boolean
        get() = visibleState.value
        set(value) { visibleState.value = value }

    fun setVisible(value: Boolean) {
        visibleState.value = value
    }
}
