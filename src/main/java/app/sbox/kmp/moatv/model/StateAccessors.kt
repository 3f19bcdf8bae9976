package app.sbox.kmp.moatv.model

import androidx.compose.ui.graphics.vector.ImageVector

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
