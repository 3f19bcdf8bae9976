// Stand-in for the maker's chat library (com.sbox.chat.ui.components): the chat's message dialog,
// shown while its state holds a message.
package com.sbox.chat.ui.components

import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class ChatDialogState {
    var title by mutableStateOf("")
    var message by mutableStateOf<String?>(null)
}

@Composable
fun ChatDialog(state: ChatDialogState) {
    val message = state.message ?: return
    AlertDialog(
        onDismissRequest = { state.message = null },
        title = { Text(state.title) },
        text = { Text(message) },
        confirmButton = { TextButton(onClick = { state.message = null }) { Text("OK") } },
    )
}
