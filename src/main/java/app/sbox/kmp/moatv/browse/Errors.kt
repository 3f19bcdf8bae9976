package app.sbox.kmp.moatv.browse

import com.sbox.common.ui.ErrorToast

/**
 * The app's message dialog (AppViewModel.messageDialog) under the name the splash screen uses.
 */
internal object Errors {
    fun alertDialog(): ErrorToast = AppViewModel.messageDialog
}
