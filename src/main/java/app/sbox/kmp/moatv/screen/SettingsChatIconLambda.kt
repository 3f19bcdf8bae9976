/*
 * Draws the rounded Chat vector as a 28 dp icon tinted AppColors.textWhiteMuted;
 * SettingsLambdaHolder exposes it as a stored lambda for icon slots.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Chat
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.unit.dp
import app.sbox.kmp.moatv.theme.AppColors

internal object SettingsChatIconLambda {
    @Composable
    fun content() {
        Icon(
            rememberVectorPainter(Icons.Rounded.Chat), contentDescription = "",
            modifier = Modifier.size(28.dp),
            tint = AppColors.textWhiteMuted
        )
    }
}
