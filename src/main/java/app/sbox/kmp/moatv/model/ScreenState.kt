/*
 * Holds screen-level Compose state: a swappable Flow holder, a visibility flag, two JsonObject
 * payloads and a scale, starting as empty, false or zero. reset clears the secondary payload,
 * installs a new empty flow holder and hides the screen, leaving primary and scale unchanged.
 */
package app.sbox.kmp.moatv.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import com.sbox.common.json.JsonObject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

open class ScreenState {
    private var flow: MutableState<Flow<Any?>> = mutableStateOf(emptyFlow())
    private var flowState: State<Flow<Any?>> = flow
    private val visible = mutableStateOf(false)
    private val primary = mutableStateOf(JsonObject())
    private val secondary = mutableStateOf(JsonObject())
    private val scale = mutableStateOf(0f)

    fun getFlow() = flow

    fun getFlowState() = flowState

    fun isVisible() = visible.value

    fun setVisible(visible: Boolean) {
        this.visible.value = visible
    }

    fun getPrimary() = primary.value

    fun setPrimary(primary: JsonObject) {
        this.primary.value = primary
    }

    fun getSecondary() = secondary.value

    fun setSecondary(secondary: JsonObject) {
        this.secondary.value = secondary
    }

    fun getScale() = scale.value

    fun setScale(scale: Float) {
        this.scale.value = scale
    }

    // Clears the secondary data and replaces the flow holder with a fresh empty one.
    fun reset() {
        setSecondary(JsonObject())
        // flow is a plain var, so this swap alone triggers no recomposition, and callers that kept
        // an earlier holder still see the old flow.
        flow = mutableStateOf(emptyFlow())
        // Re-points flowState so both getters again return the same holder.
        flowState = flow
        setVisible(false)
    }
}
