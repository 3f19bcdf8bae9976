package app.sbox.kmp.moatv.card

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.math.abs

/**
 * Handles horizontal drag to toggle a flag.
 *
 * Attaches to a pointerInput scope and listens for horizontal drags;
 * a drag exceeding the 100px threshold flips the flag when it ends.
 */
internal class HorizontalDragHandler(
    private val dragOffset: MutableState<Float>,
    private val expanded: MutableState<Boolean>
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        detectHorizontalDragGestures(
            onDragStart = ::resetOffset,
            onDragEnd = ::toggleOnDragEnd,
            onDragCancel = ::clearOffset,
            onHorizontalDrag = ::applyDrag
        )
    }

    private fun resetOffset(offset: Offset) {
        dragOffset.value = 0f
    }

    private fun toggleOnDragEnd() {
        // Flips only when the drag, in either direction, totals more than 100px. -120 flips the
        // flag; 80 does not.
        if (abs(dragOffset.value) > 100f) {
            expanded.value = !expanded.value
        }
        // Cleared after every drag, flipped or not, so the next drag starts counting from zero.
        dragOffset.value = 0f
    }

    private fun clearOffset() {
        dragOffset.value = 0f
    }

    private fun applyDrag(
        change: PointerInputChange,
        amount: Float
    ) {
        // Consuming the change keeps other pointer handlers from also reacting to this drag.
        change.consume()
        dragOffset.value += amount
    }
}
