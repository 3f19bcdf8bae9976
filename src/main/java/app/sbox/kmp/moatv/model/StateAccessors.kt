package app.sbox.kmp.moatv.model

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.vector.ImageVector
import com.sbox.common.json.JsonObject
import kotlinx.coroutines.flow.Flow

// The cards, loaders and view models read and write these holders' values in property form.
var BooleanState.enabled: Boolean
    get() = isEnabled()
    set(value) = setEnabled(value)

val FlowState.flow
    get() = getFlow()

val FlowState.flowState
    get() = getFlowState()

var IconState.vector: ImageVector?
    get() = getVector()
    set(value) = setVector(value)

var IconState.text: String
    get() = getText()
    set(value) = setText(value)

var BooleanState.isEnabled: Boolean
    get() = isEnabled()
    @JvmName("updateEnabled")
    set(value) = setEnabled(value)

var ScreenState.primary: JsonObject
    get() = getPrimary()
    set(value) = setPrimary(value)

var ScreenState.secondary: JsonObject
    get() = getSecondary()
    set(value) = setSecondary(value)

var ScreenState.scale: Float
    get() = getScale()
    set(value) = setScale(value)

val ScreenState.flow: MutableState<Flow<Any?>>
    get() = getFlow()

val ScreenState.flowState
    get() = getFlowState()
