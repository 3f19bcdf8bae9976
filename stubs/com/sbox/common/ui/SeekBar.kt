// Stand-in for the maker's common UI library (com.sbox.common.ui): the player's seek bar, with
// the played and buffered parts, seeking by click, drag and the left/right keys.
package com.sbox.common.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

/** Milliseconds moved by one press of the left or right key. */
private const val KEY_STEP_MS = 10_000L

/**
 * [onSeek] gets the position (ms) under the pointer, [onSeekBy] the offset (ms) of a key press,
 * and [onSeekFinished] is called when the click, drag or key press ends. A [duration] of zero or
 * less means the length is unknown: the bar then does not seek.
 */
@Composable
fun SeekBar(
    modifier: Modifier = Modifier,
    position: Long,
    bufferedTo: Long,
    duration: Long,
    onSeek: (Long) -> Unit,
    onSeekBy: (Long) -> Unit,
    onSeekFinished: () -> Unit,
    shape: Shape = CircleShape,
) {
    val seekable = duration > 0
    var width by remember { mutableStateOf(0) }
    var focused by remember { mutableStateOf(false) }
    fun fraction(ms: Long) = if (seekable) (ms.toFloat() / duration).coerceIn(0f, 1f) else 0f
    fun positionAt(x: Float) = ((x / width.coerceAtLeast(1)).coerceIn(0f, 1f) * duration).toLong()
    val thumbSize = if (focused) 16.dp else 12.dp
    Box(
        modifier = modifier
            .onSizeChanged { width = it.width }
            .onFocusChanged { focused = it.isFocused }
            .onKeyEvent { event ->
                val step = when (event.key) {
                    Key.DirectionLeft -> -KEY_STEP_MS
                    Key.DirectionRight -> KEY_STEP_MS
                    else -> return@onKeyEvent false
                }
                if (!seekable) return@onKeyEvent false
                if (event.type == KeyEventType.KeyDown) onSeekBy(step) else onSeekFinished()
                true
            }
            .focusable(seekable)
            .pointerInput(seekable, duration) {
                if (!seekable) return@pointerInput
                detectTapGestures { onSeek(positionAt(it.x)); onSeekFinished() }
            }
            .pointerInput(seekable, duration) {
                if (!seekable) return@pointerInput
                detectHorizontalDragGestures(
                    onDragEnd = onSeekFinished,
                    onDragCancel = onSeekFinished,
                ) { change, _ ->
                    change.consume()
                    onSeek(positionAt(change.position.x))
                }
            },
        contentAlignment = Alignment.CenterStart,
    ) {
        Box(Modifier.fillMaxWidth().height(4.dp).clip(shape).background(Color(0x4DFFFFFF)))
        Box(Modifier.fillMaxWidth(fraction(bufferedTo)).height(4.dp).clip(shape).background(Color(0x99FFFFFF)))
        Box(Modifier.fillMaxWidth(fraction(position)).height(4.dp).clip(shape).background(Color(0xFFE53935)))
        if (seekable) {
            Box(
                Modifier
                    .offset { IntOffset((width * fraction(position) - thumbSize.toPx() / 2).toInt(), 0) }
                    .size(thumbSize)
                    .background(Color(0xFFE53935), CircleShape)
                    .border(2.dp, if (focused) Color.White else Color.Transparent, CircleShape),
            )
        }
    }
}
