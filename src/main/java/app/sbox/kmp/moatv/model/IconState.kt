/*
 * Holds an optional vector icon and a text label as Compose state, so readers recompose whenever
 * either setter runs.
 */
package app.sbox.kmp.moatv.model

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.vector.ImageVector

class IconState {
    private val vector = mutableStateOf<ImageVector?>(null)
    private val text = mutableStateOf("")

    fun getVector() = vector.value

    fun setVector(vector: ImageVector?) {
        this.vector.value = vector
    }

    fun getText() = text.value

    fun setText(text: String) {
        this.text.value = text
    }
}
