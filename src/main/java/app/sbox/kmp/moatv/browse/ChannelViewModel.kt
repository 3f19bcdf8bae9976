package app.sbox.kmp.moatv.browse

import com.sbox.common.ui.ItemPicker

/**
 * The app's list picker (AppViewModel.networkMonitor) under the name the browse and settings
 * screens use.
 */
internal object ChannelViewModel {
    fun getInstance(): ItemPicker = AppViewModel.networkMonitor

    fun dialogHost(): ItemPicker = AppViewModel.networkMonitor
}
