/*
 * Shows the localized doneText in bold info blue; it takes a RowScope because
 * ChannelGroupDialogLambdas passes it as the label of the TextButton in DoneButtonContent.
 */
package app.sbox.kmp.moatv.dialog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.doneText
import app.sbox.kmp.moatv.theme.AppColors
import org.jetbrains.compose.resources.stringResource

object TitleTextContent {
    @Composable
    fun titleContent(scopeParam: RowScope) {
        Text(
            text = stringResource(
                Res.string.doneText
            ),
            color = AppColors.infoBlue,
            fontWeight = FontWeight.Bold
        )
    }
}
