/*
 * Draws the Material live-TV icon at 28dp, tinted with the app's muted white text colour and
 * labelled for accessibility.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.unit.dp
import app.sbox.kmp.moatv.theme.AppColors

internal object LiveTvIconLambda {
    @Composable
    fun drawLiveTvIcon() {
        androidx.compose.material.Icon(
            painter = rememberVectorPainter(Icons.Default.LiveTv),
            contentDescription = "live tv icon",
            modifier = Modifier.size(28.dp),
            tint = AppColors.textWhiteMuted
        )
    }
}
