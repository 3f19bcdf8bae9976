/*
 * Draws a 28 dp settings glyph with no parameters, sized and tinted the same as the search icon.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.unit.dp
import app.sbox.kmp.moatv.theme.AppColors

/**
 * Renders the settings gear icon on the Home screen
 */
internal object SettingsIconLambda {
    @Composable
    fun drawSettingsIcon() {
        // The size is fixed, so the icon does not grow in a larger slot, and the tint overrides
        // the vector's own colors with the muted theme white.
        Icon(
            painter = rememberVectorPainter(Icons.Default.Settings),
            contentDescription = "settings icon",
            modifier = Modifier.size(28.dp),
            tint = AppColors.textWhiteMuted
        )
    }
}
