// Stand-in for the maker's chat library (com.sbox.chat.ui.panel): the live-chat panel, listing the
// messages of the chat it is given and sending what the user types.
package com.sbox.chat.ui.panel

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.sbox.chat.core.ChatTheme

class ChatPanelStyle(
    val textFieldBackgroundColor: Color = Color.LightGray,
    val presetMessageItemBackgroundColor: Color = Color.DarkGray,
    val presetMessageTextStyle: TextStyle = TextStyle.Default,
)

@Composable
fun ChatPanel(
    apiClient: ChatTheme,
    chatServerId: String,
    chatGroupId: String,
    titleStyle: TextStyle,
    messageTextStyle: TextStyle,
    style: ChatPanelStyle,
) {
    val messages = remember(apiClient, chatServerId, chatGroupId) { apiClient.messages(chatServerId, chatGroupId) }
    var input by remember { mutableStateOf("") }
    Column(modifier = Modifier.fillMaxSize().padding(8.dp)) {
        Text(text = chatGroupId, style = titleStyle)
        LazyColumn(modifier = Modifier.weight(1f).fillMaxWidth()) {
            items(messages) { Text(text = "${it.sender}: ${it.text}", style = messageTextStyle) }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextField(
                value = input,
                onValueChange = { input = it },
                singleLine = true,
                colors = TextFieldDefaults.textFieldColors(
                    textColor = Color.White,
                    backgroundColor = style.textFieldBackgroundColor,
                ),
                modifier = Modifier.weight(1f),
            )
            TextButton(
                onClick = { if (apiClient.send(chatServerId, chatGroupId, input)) input = "" },
                modifier = Modifier.padding(start = 4.dp).background(style.presetMessageItemBackgroundColor),
            ) {
                Text(text = "Send", style = style.presetMessageTextStyle, color = Color.White)
            }
        }
    }
}
