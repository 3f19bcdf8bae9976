/*
 * Draws a 28 dp history icon whose tint shows whether the history view is active. It uses accent
 * orange when the view model's search query is the "*hist" marker and muted white otherwise. The
 * painter is remembered across recompositions, while the tint is recomputed from searchQuery each
 * time.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.History
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.unit.dp
import app.sbox.kmp.moatv.browse.PlayerViewModel
import app.sbox.kmp.moatv.theme.AppColors
import kotlin.text.equals

@Composable
fun HistoryIconContent(viewModel: PlayerViewModel) {
    val icon: Painter = rememberVectorPainter(Icons.Rounded.History)
    Icon(
        painter = icon,
        contentDescription = "Channel History",
        modifier = Modifier.size(28.dp),
        tint = if (viewModel.searchQuery.equals("*hist", ignoreCase = true))
            AppColors.accentOrange else AppColors.textWhiteMuted
    )
}
