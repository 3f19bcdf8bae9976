package app.sbox.kmp.moatv.browse

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import app.resources.generated.strings.AppBundle
import app.resources.generated.strings.splashTvBox
import app.sbox.kmp.moatv.theme.AppColors
import org.jetbrains.compose.resources.stringResource

object SplashSubtitleLabel {

    @Composable
    fun RowScope.Content() {
        // Same bold cyan splash string; the RowScope receiver restricts this label to Row content.
        Text(
            stringResource(AppBundle.splashTvBox),
            color = AppColors.infoCyan,
            fontWeight = FontWeight.Bold
        )
    }
}
