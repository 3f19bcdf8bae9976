/*
 * Holds one Compose-observable flag, false at start, so readers of isEnabled recompose when
 * setEnabled changes it.
 */
package app.sbox.kmp.moatv.model

import androidx.compose.runtime.mutableStateOf

open class BooleanState {
    private val enabled = mutableStateOf(false)

    fun isEnabled() = enabled.value

    fun setEnabled(enabled: Boolean) {
        this.enabled.value = enabled
    }
}
