package shared

import app.sbox.kmp.moatv.browse.AppViewModel
import com.sbox.common.ui.ItemPicker

/**
 * The app's list picker (AppViewModel.itemPicker), as the player's track pickers reach it.
 */
fun itemPicker(): ItemPicker = AppViewModel.itemPicker
