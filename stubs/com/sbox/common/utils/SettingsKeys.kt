// Stand-in for the maker's common library (com.sbox.common.utils): screen modes given to
// SystemBarsController.setMode.
package com.sbox.common.utils

object SettingsKeys {
    const val DEFAULT = "default"
    const val PLAYER = "player"
}
