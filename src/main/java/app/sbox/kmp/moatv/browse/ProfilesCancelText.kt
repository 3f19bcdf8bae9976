package app.sbox.kmp.moatv.browse

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.secondaryActionLabel
import app.sbox.kmp.moatv.theme.AppColors
import org.jetbrains.compose.resources.stringResource

/**
 * Content is a RowScope extension and is drawn in overlayMid, unlike the infoBlue OK and Remove
 * texts.
 */
internal object ProfilesCancelText {
    @Composable
    fun RowScope.Content() { Text(stringResource(Res.string.secondaryActionLabel), color = AppColors.overlayMid, fontWeight = FontWeight.Bold) }
}
