package app.sbox.kmp.moatv.model

import androidx.compose.runtime.MutableState
import com.sbox.common.json.JsonObject
import kotlinx.coroutines.flow.Flow

// The cards, loaders and view models read and write a ScreenState's values in property form.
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
