/*
 * Renders the text OK in opaque white at TextStyles.scaledSp(16). Taking a RowScope lets it fill a
 * RowScope content slot through ProfilesComposables.okButton.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import app.sbox.kmp.moatv.theme.AppColors
import com.sbox.common.utils.TextStyles

internal object OkButtonLambda {
    @Composable
    operator fun invoke(content: RowScope) {
            Text(
                        text = "OK",
                        color = AppColors.pureWhiteOpaque,
                        fontSize = TextStyles.scaledSp(16)
                    )
        }
}
