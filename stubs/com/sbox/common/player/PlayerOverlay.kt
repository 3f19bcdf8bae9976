// Stand-in for the maker's common library (com.sbox.common.player): the video player view. It
// decodes no video: a plain panel shows the URL, the state and the position of its ApiClient, and
// the player's events are handed to onEvent.
package com.sbox.common.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.sbox.common.json.JsonObject
import com.sbox.common.utils.CardDimensions
import kotlinx.coroutines.delay

@Composable
fun PlayerOverlay(modifier: Modifier, dataSource: ApiClient, onEvent: (JsonObject) -> Unit) {
    val handler by rememberUpdatedState(onEvent)
    var url by remember { mutableStateOf("") }
    var state by remember { mutableStateOf("") }
    var position by remember { mutableStateOf(0L) }
    var duration by remember { mutableStateOf(0L) }
    LaunchedEffect(dataSource) {
        for (event in dataSource.events) handler(event)
    }
    LaunchedEffect(dataSource) {
        while (true) {
            dataSource.checkEnded()
            url = dataSource.url
            state = dataSource.state
            position = dataSource.position()
            duration = dataSource.duration
            delay(250)
        }
    }
    Box(modifier.background(Color.Black), contentAlignment = Alignment.Center) {
        Column(Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(url.ifEmpty { "No stream" }, color = Color.White, textAlign = TextAlign.Center)
            val time = CardDimensions.formatDuration(position) +
                if (duration > 0) " / " + CardDimensions.formatDuration(duration) else ""
            Text("$state  $time", color = Color.LightGray)
        }
    }
}
