package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import app.sbox.kmp.moatv.theme.AppColors
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.back
import org.jetbrains.compose.resources.stringResource

/**
 * Label of the video player's back button.
 */
internal val VideoPlayerRowContent: @Composable RowScope.() -> Unit = {
    Text(stringResource(Res.string.back), color = AppColors.infoBlue, fontWeight = FontWeight.Bold)
}
