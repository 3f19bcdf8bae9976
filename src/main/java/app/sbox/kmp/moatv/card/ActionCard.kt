/*
 * Draws a pill-shaped clickable chip whose icon and label come from an IconState taken from the
 * "data" entry of the given JSON. When that entry is not an IconState, a default IconState is used
 * instead. The click callback runs only while enabled is true.
 */
package app.sbox.kmp.moatv.card

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.sbox.kmp.moatv.model.IconState
import app.sbox.kmp.moatv.theme.AppColors
import com.sbox.common.json.JsonObject
import com.sbox.common.utils.TextStyles

@Composable
fun ActionCard(json: JsonObject, highlighted: Boolean, enabled: Boolean, click: () -> Unit) {
    // Order matters here. Clipping comes before background and clickable, so the purple fill and
    // the press indication stay inside the circle. The 4dp padding lies outside the clip, and the
    // 6dp padding lies inside the border.
    Box(
        modifier = Modifier
            .height(50.dp)
            .padding(4.dp)
            .clip(CircleShape)
            .background(AppColors.accentPurpleDark)
            .clickable(enabled = enabled) {
                click.invoke()
            }
            .border(1.dp, Color.LightGray, CircleShape)
            .padding(6.dp), contentAlignment = Alignment.CenterStart
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            // The safe cast turns a "data" value of another type into a default IconState instead
            // of a ClassCastException.
            val png = json.get("data").value() as? IconState ?: IconState()
            // When getVector returns null, the icon and its 25dp slot are left out, so the spacer
            // is the first thing in the row.
            png.getVector()?.let {
                Icon(
                    painter = rememberVectorPainter(it),
                    contentDescription = "",
                    modifier = Modifier.size(25.dp),
                    tint = AppColors.textWhiteMuted
                )
            }
            Spacer(modifier = Modifier.width(5.dp))
            // Filling the height lets the single-line, ellipsized label center vertically within
            // the chip.
            Box(modifier = Modifier.fillMaxHeight(), contentAlignment = Alignment.CenterStart) {
                Text(
                    text = png.getText(),
                    color = AppColors.textWhiteMuted,
                    fontSize = TextStyles.scaledSp(13),
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            // This trailing gap matches the one after the icon.
            Spacer(modifier = Modifier.width(5.dp))
        }
    }
}
