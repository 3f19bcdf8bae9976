// Stand-in for the maker's common UI library (com.sbox.common.ui): the notification shown at the
// top end of the window for a few seconds; MemoryCache holds what it shows.
package com.sbox.common.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

/** How long a notification stays, in milliseconds. */
private const val SHOW_MS = 5000L

class MemoryCache {
    private val visible = mutableStateOf(false)
    val isVisible: Boolean get() = visible.value

    /** Counts the notifications, so that a new one starts its own time. */
    var count by mutableStateOf(0)
        private set
    var title by mutableStateOf("")
        private set
    var body by mutableStateOf("")
        private set
    var icon by mutableStateOf<ImageVector?>(null)
        private set

    /** [title] and [body] may hold inline HTML (see StyledText). */
    fun show(title: String, body: String, icon: ImageVector? = null) {
        this.title = title
        this.body = body
        this.icon = icon
        count++
        visible.value = true
    }

    fun hide() {
        visible.value = false
    }
}

@Composable
fun NotificationHost(state: MemoryCache, context: Any?) {
    if (!state.isVisible) return
    LaunchedEffect(state.count) {
        delay(SHOW_MS)
        state.hide()
    }
    Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.TopEnd) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.widthIn(max = 420.dp).background(Color(0xE6202020), RoundedCornerShape(8.dp)).padding(12.dp),
        ) {
            state.icon?.let {
                Icon(it, contentDescription = null, tint = Color.White)
                Spacer(Modifier.width(12.dp))
            }
            Column {
                StyledText(state.title, color = Color.White)
                StyledText(state.body, color = Color(0xFFDDDDDD))
            }
        }
    }
}
