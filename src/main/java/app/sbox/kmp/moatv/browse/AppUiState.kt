package app.sbox.kmp.moatv.browse

import com.sbox.common.ui.ConfirmDialog
import com.sbox.common.ui.ErrorToast

/**
 * AppViewModel's dialogs and loading overlay under the names the settings screen uses.
 */
internal class AppUiState private constructor() {
    fun dialogHost(): ErrorToast = AppViewModel.messageDialog

    fun pinDialog(): ConfirmDialog = AppViewModel.pinDialog

    fun setLoading(loading: Boolean) {
        AppViewModel.setLoading(loading)
    }

    companion object {
        val instance = AppUiState()
    }
}
