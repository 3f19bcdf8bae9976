/*
 * Draws the leading icon for one JSON-described entry, picking the first matching case. A "type"
 * of "userInfo" gives a 50dp circular avatar loaded with Coil. Otherwise an "ivIcon" vector
 * becomes a muted 25dp Icon, and otherwise an "icon" string is loaded as a 25dp circular image.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.coil3.CoilImage
import com.sbox.common.json.JsonObject
import app.sbox.kmp.moatv.theme.AppColors

internal class ProfileIcon(private val json: JsonObject) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // If no branch matches, for example no "type" of "userInfo" and neither "ivIcon" nor
        // "icon" present, nothing is drawn.
        when {
            // The match ignores case, so "USERINFO" also selects the avatar. A missing "type"
            // falls back to "", which matches nothing.
            json.get("type").asString("").equals("userInfo", ignoreCase = true) -> CoilImage(
                modifier = Modifier.size(50.dp).clip(CircleShape),
                imageOptions = ImageOptions(contentScale = ContentScale.Crop),
                imageModel = this::avatarIcon,
                failure = { AvatarInitial(json).DrawAvatar(this, it) }
            )
            json.has("ivIcon") -> {
                val img = json.get("ivIcon").value()
                // An "ivIcon" value that is not an ImageVector throws IllegalArgumentException
                // during composition.
                require(img is ImageVector) {
                    "Value is not of type ${ImageVector::class.simpleName}: $img"
                }
                Icon(
                    img,
                    "",
                    modifier = Modifier.size(25.dp),
                    tint = AppColors.textWhiteMuted
                )
            }
            json.has("icon") -> CoilImage(
                modifier = Modifier.size(25.dp).clip(CircleShape),
                imageOptions = ImageOptions(contentScale = ContentScale.Crop),
                imageModel = this::icon
            )
        }
    }

    private fun avatarIcon(): Any {
        return json.get("icon").asString("")
    }

    private fun icon(): Any {
        return json.get("icon").asString("")
    }
}
