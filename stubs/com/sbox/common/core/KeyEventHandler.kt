// Stand-in for the maker's common library (com.sbox.common.core): the window's key hook. The
// window hands every key event here first; listeners that registered get it, the latest first,
// until one takes it (returns true). Unclaimed keys go on to the focused composable.
package com.sbox.common.core

import androidx.compose.ui.input.key.KeyEvent
import java.util.concurrent.CopyOnWriteArrayList

object KeyEventHandler {

    private val listeners = CopyOnWriteArrayList<(KeyEvent) -> Boolean>()

    fun addListener(listener: (KeyEvent) -> Boolean) {
        listeners.add(listener)
    }

    fun removeListener(listener: (KeyEvent) -> Boolean) {
        listeners.remove(listener)
    }

    fun handle(event: KeyEvent): Boolean = listeners.reversed().any { it(event) }
}
