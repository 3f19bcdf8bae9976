/*
 * Draws the profilesLabel string in bold infoBlue, and can only be called inside a row because it
 * extends RowScope.
 */
package app.sbox.kmp.moatv.browse

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.profilesLabel
import app.sbox.kmp.moatv.theme.AppColors
import org.jetbrains.compose.resources.stringResource

internal object ProfilesExpiredOkLabel {
    @Composable
    fun RowScope.composeLabel() {
        // This uses the same text and style as ProfilesInvalidCodeOkLabel and
        // ProfilesRemoveErrorOkLabel, so an edit here leaves those labels as they are.
        Text(text = stringResource(Res.string.profilesLabel), color = AppColors.infoBlue, fontWeight = FontWeight.Bold)
    }
}
