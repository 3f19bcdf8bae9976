/*
 * Keeps only the license dialog's visibility, held in Compose state so readers of isVisible
 * recompose when setVisible changes it.
 */
package app.sbox.kmp.moatv.dialog

import androidx.compose.runtime.mutableStateOf

class LicenseState {
    private val visibleState = mutableStateOf(false)

    val isVisible: Boolean
        get() = visibleState.value

    fun setVisible(value: Boolean) {
        visibleState.value = value
    }
}
