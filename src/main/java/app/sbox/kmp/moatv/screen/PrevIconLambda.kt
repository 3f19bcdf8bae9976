/*
 * Draws the rounded skip-previous icon of the player controls as an extension on an empty marker
 * object.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.SkipPrevious
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.unit.dp
import app.sbox.kmp.moatv.theme.AppColors

/**
 * Has no state; it only serves as the receiver that ComposableSingletons.prevIcon calls renderIcon
 * on.
 */
internal object PrevIconLambda

/**
 * Rounded skip-previous icon of the player controls.
 */
@Composable
internal fun PrevIconLambda.renderIcon() = Icon(
    painter = rememberVectorPainter(Icons.Rounded.SkipPrevious),
    contentDescription = "Prev",
    modifier = Modifier.size(32.dp),
    tint = AppColors.textWhiteMuted,
)
