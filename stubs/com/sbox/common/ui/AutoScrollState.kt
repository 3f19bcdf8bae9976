// Stand-in for the maker's common UI library (com.sbox.common.ui): mouse-drag scrolling of the
// horizontal rows on desktop, where a mouse cannot drag a LazyRow by itself.
package com.sbox.common.ui

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object ProgressDefaults {
    /** List pixels moved per pixel the mouse is dragged. */
    const val autoScrollSpeed = 1f
}

class AutoScrollState(
    val listState: LazyListState,
    val scope: CoroutineScope,
    val autoScrollSpeed: Float = ProgressDefaults.autoScrollSpeed,
) {
    /** True while a drag moves the row; cards take no focus or click then. */
    var isAutoScroll by mutableStateOf(false)
        internal set
}

/** Dragging the row with the mouse scrolls [state]'s list. */
fun Modifier.autoScroll(state: AutoScrollState): Modifier = pointerInput(state) {
    detectHorizontalDragGestures(
        onDragStart = { state.isAutoScroll = true },
        onDragEnd = { state.isAutoScroll = false },
        onDragCancel = { state.isAutoScroll = false },
    ) { change, dragAmount ->
        change.consume()
        state.scope.launch { state.listState.scrollBy(-dragAmount * state.autoScrollSpeed) }
    }
}
