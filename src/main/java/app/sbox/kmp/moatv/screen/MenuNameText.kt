package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import app.sbox.kmp.moatv.theme.AppColors.textWhiteMuted
import com.sbox.common.json.JsonObject

/**
 * Text content for a menu entry — renders the item's "name" string in
 * [textWhiteMuted], stretched to fill the available width.
 */
internal class MenuNameText(private val menu: JsonObject) {

    /**
     * Renders the item's "name" string in [textWhiteMuted] color
     * via Compose Material's [Text].
     */
    @Composable
    fun NameTextContent() {
        // Same textWhiteMuted colour as the menu icon tint, so name and icon match.
        Text(
            text = menu.get("name").asString(""),
            modifier = Modifier.fillMaxWidth(),
            color = textWhiteMuted,
            fontWeight = FontWeight.Medium,
        )
    }
}
