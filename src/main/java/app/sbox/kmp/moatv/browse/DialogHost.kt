package app.sbox.kmp.moatv.browse

import com.sbox.common.ui.ErrorToast

/**
 * The app's message dialog (AppViewModel.messageDialog) under the name the profiles screen uses.
 */
internal object DialogHost {
    val errorToast: ErrorToast
        get() = AppViewModel.messageDialog
}
