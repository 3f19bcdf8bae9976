package app.sbox.kmp.moatv.browse

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * The settings dialogs' button labels and buttons (SettingsComposables) under the names the
 * settings actions use.
 */
internal class SettingsDialogContent private constructor() {
    /** "OK" in the confirm button of the logout question. */
    fun confirmLabel(): @Composable RowScope.() -> Unit = SettingsComposables.settingsFooterText

    /** "Cancel": hides the dialog. */
    fun dismissButton(): @Composable () -> Unit = SettingsComposables.settingsActionButton1

    /** "OK": hides the dialog. */
    fun closeButton(): @Composable () -> Unit = SettingsComposables.settingsActionButton2

    companion object {
        val instance = SettingsDialogContent()
    }
}
