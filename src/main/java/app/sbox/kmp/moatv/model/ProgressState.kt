package app.sbox.kmp.moatv.model

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

open class ProgressState {
    /**
     * Stays -1 until setProgress is first called.
     */
    var progress by mutableStateOf(-1f)

    @JvmName("progressValue")
    fun getProgress() = progress

    @JvmName("updateProgress")
    fun setProgress(progress: Float) {
        this.progress = progress
    }
}
