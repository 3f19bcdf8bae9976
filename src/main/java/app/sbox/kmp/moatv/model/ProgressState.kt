package app.sbox.kmp.moatv.model

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

open class ProgressState {
    /**
     * Stays -1 until progress is first set.
     */
    var progress by mutableStateOf(-1f)
}
