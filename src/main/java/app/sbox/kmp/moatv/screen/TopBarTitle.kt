/*
 * Draws a left-aligned top bar row with a muted menu icon followed by the bold name of the view
 * model's current item, read when the row composes.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Menu
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.sbox.kmp.moatv.browse.BrowseViewModel
import app.sbox.kmp.moatv.theme.AppColors
import com.sbox.common.utils.TextStyles

/**
 * Holds only the view model, so the title shown depends entirely on what its currentItem holds at
 * composition time.
 */
internal class TopBarTitle(private val viewModel: BrowseViewModel) {

    /**
     * Composes the top bar with title text and menu icon.
     */
    @Composable
    fun composeTopBarTitle() {
        // wrapContentSize lets the row take only the width of its icon and text, with 5 dp padding
        // around both.
        Row(
            modifier = Modifier
                .wrapContentSize()
                .padding(5.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon has no click handler here, so it does not open a menu by itself.
            Icon(
                painter = rememberVectorPainter(Icons.Rounded.Menu),
                contentDescription = "Menu icon",
                modifier = Modifier.size(32.dp),
                tint = AppColors.textWhiteMuted
            )
            // Keeps a 5 dp gap between the 32 dp icon and the title.
            Spacer(Modifier.width(5.dp))
            // With no usable "name", the "" default gives an empty title, leaving only the icon
            // visible.
            val title = viewModel.currentItem.get("name").asString("")
            // The size goes through TextStyles.scaledSp, so 15 is scaled by that helper rather
            // than used as a fixed sp value.
            Text(
                text = title,
                color = AppColors.pureWhiteOpaque,
                fontSize = TextStyles.scaledSp(15),
                fontWeight = FontWeight.Bold
            )
        }
    }
}
