// Stand-in for the maker's common UI library (com.sbox.common.ui): the app's message dialog
// (title, message, optional icon and buttons); ErrorToast holds what it shows.
package com.sbox.common.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.AlertDialog
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

class ErrorToast {
    private val visible = mutableStateOf(false)
    val isVisible: Boolean get() = visible.value

    var title by mutableStateOf("")
        private set
    var msg by mutableStateOf("")
        private set
    var icon by mutableStateOf<ImageVector?>(null)
        private set
    var confirmButton by mutableStateOf<(@Composable () -> Unit)?>(null)
        private set
    var dismissButton by mutableStateOf<(@Composable () -> Unit)?>(null)
        private set
    var onDismiss: () -> Unit = {}
        private set

    /** A message with an icon and an OK button; OK, like any dismissal, hides it and calls [onDismiss]. */
    fun show(title: String, msg: String, icon: ImageVector?, onDismiss: () -> Unit = {}) {
        open(title, msg, icon, null, null, onDismiss)
    }

    /** A message with the caller's buttons, which hide the dialog themselves. */
    fun show(
        title: String,
        msg: String,
        confirmButton: @Composable () -> Unit,
        dismissButton: (@Composable () -> Unit)? = null,
        onDismiss: () -> Unit = {},
    ) {
        open(title, msg, null, confirmButton, dismissButton, onDismiss)
    }

    /** An error with one button labelled by [confirmLabel] that calls [onConfirm]. */
    fun setError(title: String, msg: String, confirmLabel: @Composable RowScope.() -> Unit, onConfirm: () -> Unit) {
        open(title, msg, null, { TextButton(onClick = onConfirm, content = confirmLabel) }, null, {})
    }

    fun setVisible(visible: Boolean) {
        this.visible.value = visible
    }

    private fun open(
        title: String,
        msg: String,
        icon: ImageVector?,
        confirmButton: (@Composable () -> Unit)?,
        dismissButton: (@Composable () -> Unit)?,
        onDismiss: () -> Unit,
    ) {
        this.title = title
        this.msg = msg
        this.icon = icon
        this.confirmButton = confirmButton
        this.dismissButton = dismissButton
        this.onDismiss = onDismiss
        visible.value = true
    }
}

@Composable
fun MessageDialog(state: ErrorToast) {
    if (!state.isVisible) return
    val dismiss = {
        state.setVisible(false)
        state.onDismiss()
    }
    AlertDialog(
        onDismissRequest = dismiss,
        title = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                state.icon?.let {
                    Icon(it, contentDescription = null)
                    Spacer(Modifier.width(8.dp))
                }
                Text(state.title)
            }
        },
        text = { StyledText(state.msg) },
        confirmButton = state.confirmButton ?: { TextButton(onClick = dismiss) { Text("OK") } },
        dismissButton = state.dismissButton,
    )
}
