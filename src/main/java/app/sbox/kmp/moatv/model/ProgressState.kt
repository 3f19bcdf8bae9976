package app.sbox.kmp.moatv.model

import androidx.compose.runtime.mutableStateOf

open class ProgressState {
    /**
     * Stays -1 until setProgress is first called.
     */
    private val progress = mutableStateOf(-1f)

    fun getProgress() = progress.value

    fun setProgress(progress: Float) {
        this.progress.value = progress
    }
}
