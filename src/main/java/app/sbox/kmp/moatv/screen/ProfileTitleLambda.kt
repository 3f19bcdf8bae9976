/*
 * Shows the localized profiles string from the generated resources as a medium-weight label in the
 * dark overlay colour at TextStyles.scaledSp(12).
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.profiles
import app.sbox.kmp.moatv.theme.AppColors
import com.sbox.common.utils.TextStyles
import org.jetbrains.compose.resources.stringResource

/**
 * Profile title text
 */
internal object ProfileTitleLambda {
    @Composable
    operator fun invoke() {
            // stringResource resolves the string for the current locale during composition, so
            // this must run inside a composable.
            Text(
                        text = stringResource(Res.string.profiles),
                        color = AppColors.overlayDark,
                        fontSize = TextStyles.scaledSp(12),
                        fontWeight = FontWeight.Medium
                    )
        }
}
