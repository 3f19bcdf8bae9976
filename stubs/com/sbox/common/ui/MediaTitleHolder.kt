// Stand-in for the maker's common UI library (com.sbox.common.ui): the title of the media that
// is playing, kept for the player's views.
package com.sbox.common.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object MediaTitleHolder {
    var title by mutableStateOf("")
        private set

    fun showTitle(title: String) {
        this.title = title
    }

    fun reset() {
        title = ""
    }
}
