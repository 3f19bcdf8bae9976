// Stand-in for the maker's common UI library (com.sbox.common.progress): the round watch-progress
// ring of the cards.
package com.sbox.common.progress

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp

object ProgressIndicators {
    /**
     * A ring over a background ring. [progress] and [secondaryProgress] are parts of the full
     * circle (0..1), drawn clockwise from the top turned by [startAngle] degrees.
     */
    @Composable
    fun CircularProgress(
        modifier: Modifier = Modifier,
        progress: Float,
        secondaryProgress: Float,
        progressColor: Color,
        strokeWidth: Dp,
        bgColor: Color,
        bgStrokeWidth: Dp,
        isCircularCap: Boolean,
        startAngle: Float,
    ) {
        Canvas(modifier) {
            val cap = if (isCircularCap) StrokeCap.Round else StrokeCap.Butt
            val inset = maxOf(strokeWidth.toPx(), bgStrokeWidth.toPx()) / 2f
            val topLeft = Offset(inset, inset)
            val arcSize = Size(size.width - 2 * inset, size.height - 2 * inset)
            val start = startAngle - 90f
            drawArc(
                bgColor, start, 360f * secondaryProgress.coerceIn(0f, 1f), false, topLeft, arcSize,
                style = Stroke(bgStrokeWidth.toPx(), cap = cap),
            )
            drawArc(
                progressColor, start, 360f * progress.coerceIn(0f, 1f), false, topLeft, arcSize,
                style = Stroke(strokeWidth.toPx(), cap = cap),
            )
        }
    }
}
