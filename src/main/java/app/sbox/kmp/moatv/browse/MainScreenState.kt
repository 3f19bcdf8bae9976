package app.sbox.kmp.moatv.browse

import com.sbox.common.ui.ItemPicker

/**
 * The app's list picker (AppViewModel.itemPicker) under the name the search screen uses.
 */
internal object MainScreenState {
    fun dialogHost(): ItemPicker = AppViewModel.itemPicker
}
