/*
 * Builds one Compose image for a menu entry. Coil loads the URL read from the entry, and the
 * entry's icon field is read only inside the failure slot, so it is never read while the URL
 * loads. The image is padded 4 dp at the start, sized 20 dp and cropped; the fallback Icon fills
 * that box in the muted text color.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.SmartDisplay
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import app.sbox.kmp.moatv.theme.AppColors.textWhiteMuted
import com.skydoves.landscapist.coil3.CoilImage
import com.skydoves.landscapist.ImageOptions
import com.sbox.common.json.JsonObject

/**
 * Icon of a menu entry: loads the entry's "iconUrl" and, when that fails,
 * shows the entry's vector "icon" or a default one.
 */
internal class MenuIconButtonContent(private val menu: JsonObject) {

    @Composable
    fun IconButtonContent() {
        // imageModel is a lambda, so the URL is read from menu only when CoilImage asks for it.
        CoilImage(
            imageModel = { readIconUrl(menu) },
            modifier = Modifier.padding(start = 4.dp).size(20.dp),
            imageOptions = ImageOptions(contentScale = ContentScale.Crop),
            failure = {
                Icon(
                    painter = rememberVectorPainter(getIcon(menu)),
                    contentDescription = "",
                    modifier = Modifier.fillMaxSize(),
                    tint = textWhiteMuted,
                )
            },
        )
    }

    private fun readIconUrl(menu: JsonObject): String {
        return menu.get("iconUrl").asString("")
    }

    // Falls back to the default icon when "icon" is missing or not an ImageVector.
    private fun getIcon(menu: JsonObject): ImageVector =
        try {
            val value = menu.get("icon").value()
            // Any value that is not an ImageVector, null included, is thrown here so the catch
            // below treats it like a failed lookup.
            if (value !is ImageVector) {
                throw IllegalArgumentException("Value is not of type ${ImageVector::class.simpleName}: $value")
            }
            value
        } catch (e: Exception) {
            Icons.Rounded.SmartDisplay
        }
}
