// Stand-in for the maker's common UI library (com.sbox.common.ui): an image filled with a moving
// water wave, the splash screen's animation.
package com.sbox.common.ui

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.painter.Painter
import kotlin.math.PI
import kotlin.math.sin

/**
 * Draws [backgroundImage] faintly, and at full strength below a sine wave.
 * [scrollProgress] (0..1) moves the wave by one wavelength, [transitionDuration] is the wave's
 * height and [buttonContainInterval] the water level, both as parts of the image height.
 */
@Composable
fun AnimationState(
    modifier: Modifier = Modifier,
    backgroundImage: Painter,
    scrollProgress: Float,
    transitionDuration: Float,
    buttonContainInterval: Float,
) {
    Canvas(modifier) {
        with(backgroundImage) { draw(size, alpha = 0.3f) }
        val level = size.height * (1f - buttonContainInterval)
        val amplitude = size.height * transitionDuration / 2f
        val phase = scrollProgress * 2f * PI.toFloat()
        val wave = Path().apply {
            moveTo(0f, size.height)
            val steps = 48
            for (i in 0..steps) {
                val x = size.width * i / steps
                lineTo(x, level + amplitude * sin(2f * PI.toFloat() * i / steps + phase))
            }
            lineTo(size.width, size.height)
            close()
        }
        clipPath(wave) {
            with(backgroundImage) { draw(size) }
        }
    }
}
