package app.sbox.kmp.moatv.browse

import com.sbox.common.ui.ErrorToast

/**
 * The app's message dialog (AppViewModel.messageDialog) under the name the profile dialogs use.
 */
internal object Dialogs {
    fun current(): ErrorToast = AppViewModel.messageDialog
}
