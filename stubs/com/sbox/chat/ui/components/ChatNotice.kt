// Stand-in for the maker's chat library (com.sbox.chat.ui.components): a short chat notice at the
// top of the window, shown while its state holds a text and hidden again after a few seconds.
package com.sbox.chat.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

class ChatNoticeState {
    var text by mutableStateOf<String?>(null)
}

@Composable
fun ChatNotice(state: ChatNoticeState) {
    val text = state.text ?: return
    LaunchedEffect(text) {
        delay(4000)
        state.text = null
    }
    Box(modifier = Modifier.fillMaxSize().padding(top = 24.dp), contentAlignment = Alignment.TopCenter) {
        Text(
            text = text,
            color = Color.White,
            modifier = Modifier.background(Color(0xE0202020), RoundedCornerShape(8.dp)).padding(12.dp),
        )
    }
}
