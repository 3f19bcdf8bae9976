package app.sbox.kmp.moatv.browse

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.splashTvBox
import app.sbox.kmp.moatv.theme.AppColors
import org.jetbrains.compose.resources.stringResource

object SplashSubtitleLabel {

    /**
     * Because Content extends RowScope, it can only be called inside a Row's content lambda, next
     * to the other items in that row.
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
