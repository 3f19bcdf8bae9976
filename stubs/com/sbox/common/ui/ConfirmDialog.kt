// Stand-in for the maker's common UI library (com.sbox.common.ui): the PIN dialog. It hands the
// typed PIN to its caller, who checks or stores it and hides the dialog.
package com.sbox.common.ui

import androidx.compose.material.AlertDialog
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.foundation.text.KeyboardOptions
import com.sbox.common.json.JsonObject

class ConfirmDialog {
    private val visible = mutableStateOf(false)
    val isVisible: Boolean get() = visible.value

    /** Counts the openings, so that each opening starts with an empty field. */
    var request by mutableStateOf(0)
        private set
    var changePin by mutableStateOf(false)
        private set
    var onDismiss: () -> Unit = {}
        private set
    var onResult: (JsonObject) -> Unit = {}
        private set

    /** [onResult] gets {"pin": typed digits, "changePin": [changePin]}; cancelling calls [onDismiss]. */
    fun show(changePin: Boolean = false, onDismiss: () -> Unit = {}, onResult: (JsonObject) -> Unit) {
        this.changePin = changePin
        this.onDismiss = onDismiss
        this.onResult = onResult
        request++
        visible.value = true
    }

    fun setVisible(visible: Boolean) {
        this.visible.value = visible
    }
}

@Composable
fun ConfirmDialog(state: ConfirmDialog) {
    if (!state.isVisible) return
    var pin by remember(state.request) { mutableStateOf("") }
    val focusRequester = remember { FocusRequester() }
    val dismiss = {
        state.setVisible(false)
        state.onDismiss()
    }
    AlertDialog(
        onDismissRequest = dismiss,
        title = { Text(if (state.changePin) "New PIN" else "PIN") },
        text = {
            OutlinedTextField(
                value = pin,
                onValueChange = { typed -> pin = typed.filter { it.isDigit() } },
                modifier = Modifier.focusRequester(focusRequester),
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            )
        },
        confirmButton = {
            TextButton(
                onClick = { state.onResult(JsonObject().apply { put("pin", pin); put("changePin", state.changePin) }) },
                enabled = pin.isNotEmpty(),
            ) { Text("OK") }
        },
        dismissButton = { TextButton(onClick = dismiss) { Text("Cancel") } },
    )
    LaunchedEffect(state.request) { runCatching { focusRequester.requestFocus() } }
}
