/*
 * Shows a single bold line of text in the info-blue theme colour, taken from the splashTvBox
 * string resource, for use inside a Row.
 */
package app.sbox.kmp.moatv.browse

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.splashTvBox
import app.sbox.kmp.moatv.theme.AppColors
import org.jetbrains.compose.resources.stringResource

object SplashOkLabel {

    /**
     * Because Content extends RowScope, it can only be called from within a Row's content lambda.
     */
    @Composable
    fun RowScope.Content() {
        Text(
            stringResource(Res.string.splashTvBox),
            color = AppColors.infoBlue,
            fontWeight = FontWeight.Bold
        )
    }
}
