package app.sbox.kmp.moatv.browse

import com.sbox.common.json.JsonObject

/**
 * Holds no state; reads and writes go straight to PlayerViewModel.lastSelected.
 */
object SettingsHolder {
    var settings: JsonObject
        get() = PlayerViewModel.lastSelected
        set(value) {
            PlayerViewModel.lastSelected = value
        }
}
