/*
 * Draws the primary action label as bold infoBlue text. Because Content is a RowScope extension,
 * it can only be called inside a row-scoped slot, such as the content of a TextButton.
 */
package app.sbox.kmp.moatv.browse

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.primaryActionLabel
import app.sbox.kmp.moatv.theme.AppColors
import org.jetbrains.compose.resources.stringResource

internal object ProfilesEmptyCodeOkText {
    @Composable
    fun RowScope.Content() { Text(stringResource(Res.string.primaryActionLabel), color = AppColors.infoBlue, fontWeight = FontWeight.Bold) }
}
