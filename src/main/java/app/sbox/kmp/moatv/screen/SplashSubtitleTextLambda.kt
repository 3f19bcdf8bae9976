/*
 * Renders the splash_lib_team resource string in bold AppColors.infoBlue;
 * SplashLambdas.subtitleTextLambda wraps it for a button or row slot.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import org.jetbrains.compose.resources.stringResource
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.splash_lib_team
import app.sbox.kmp.moatv.theme.AppColors

internal object SplashSubtitleTextLambda {
    @Composable
    fun RowScope.content() {
        Text(
            text = stringResource(Res.string.splash_lib_team),
            color = AppColors.infoBlue,
            fontWeight = FontWeight.Bold
        )
    }
}
