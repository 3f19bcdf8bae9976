// Stand-in for the maker's common library (com.sbox.common.core): the window's key hook. The
// window hands every key event here first; nothing takes one here, so every key goes on to the
// focused composable.
package com.sbox.common.core

import androidx.compose.ui.input.key.KeyEvent

object KeyEventHandler {

    fun handle(event: KeyEvent): Boolean = false
}
