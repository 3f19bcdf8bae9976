// Stand-in for the maker's common library (com.sbox.common.utils): text sizes that grow with the
// window, so a size written for a 540 dp high TV screen keeps its share of a larger window.
package com.sbox.common.utils

import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

object TextStyles {

    /** [size] sp scaled by the shorter window side over 540 dp; unscaled before the first layout. */
    fun scaledSp(size: Int): TextUnit {
        val side = minOf(CardDimensions.width, CardDimensions.height)
        val scale = if (side > 0f) side / 540f else 1f
        return (size * scale).sp
    }
}
