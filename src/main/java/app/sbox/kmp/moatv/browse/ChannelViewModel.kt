package app.sbox.kmp.moatv.browse

import com.sbox.common.ui.ItemPicker

/**
 * The app's list picker (AppViewModel.itemPicker) under the name the browse and settings
 * screens use.
 */
internal object ChannelViewModel {
    fun getInstance(): ItemPicker = AppViewModel.itemPicker

    fun dialogHost(): ItemPicker = AppViewModel.itemPicker
}
