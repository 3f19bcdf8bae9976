// Stand-in for the maker's common library (com.sbox.common.utils): text sizes. A size is taken as
// written, in sp, like the fixed dp boxes and the CardDimensions cards that hold the text.
package com.sbox.common.utils

import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

object TextStyles {

    /** [size] sp, whatever the window size. */
    fun scaledSp(size: Int): TextUnit = size.sp
}
