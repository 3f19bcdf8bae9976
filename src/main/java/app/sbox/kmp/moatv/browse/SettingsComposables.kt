/*
 * Holds the parts of a message dialog as stored composable lambdas: a bold pureRed title, plus
 * cancel and OK buttons. Each label is a RowScope lambda that fills its TextButton's content slot.
 */
package app.sbox.kmp.moatv.browse

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.dialog_title
import moatv.composeapp.generated.resources.primaryActionLabel
import moatv.composeapp.generated.resources.secondaryActionLabel
import app.sbox.kmp.moatv.theme.AppColors
import org.jetbrains.compose.resources.stringResource

internal object SettingsComposables {
    /**
     * The title is drawn in pureRed, while the two labels reuse the overlayMid and infoBlue styles
     * of the Profiles texts.
     */
    val settingsTitleText: @Composable RowScope.() -> Unit = { Text(stringResource(Res.string.dialog_title), color = AppColors.pureRed, fontWeight = FontWeight.Bold) }
    val cancelLabel: @Composable RowScope.() -> Unit = { Text(stringResource(Res.string.secondaryActionLabel), color = AppColors.overlayMid, fontWeight = FontWeight.Bold) }
    /**
     * Clicking this button calls setVisible(false) on AppViewModel.messageDialog, and the
     * row-scoped cancelLabel is drawn as the button's content.
     */
    val cancelButton: @Composable () -> Unit = { TextButton({ AppViewModel.messageDialog.setVisible(false) }, content = cancelLabel) }
    val okLabel: @Composable RowScope.() -> Unit = { Text(stringResource(Res.string.primaryActionLabel), color = AppColors.infoBlue, fontWeight = FontWeight.Bold) }
    /**
     * The click action is the same as cancelButton's, so choosing OK or Cancel has the same effect
     * here. Only the label text and its colour tell the two buttons apart.
     */
    val okButton: @Composable () -> Unit = { TextButton({ AppViewModel.messageDialog.setVisible(false) }, content = okLabel) }
}
