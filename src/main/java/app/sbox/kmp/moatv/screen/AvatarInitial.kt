/*
 * Draws a 50 dp dark-gray circle holding the uppercased first character of the JSON object's
 * "name" value. Its draw method takes a Coil image failure state and a box scope, but the drawing
 * depends only on the stored values.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.sbox.kmp.moatv.theme.AppColors
import com.skydoves.landscapist.coil3.CoilImageState
import com.sbox.common.json.JsonObject

/**
 * Avatar drawn as a circle with the initial letter of the "name" field
 * centered inside it.
 */
class AvatarInitial(private val values: JsonObject) {

    @Composable
    fun DrawAvatar(scope: BoxScope, item: CoilImageState.Failure) {
        // asString gets an empty-string fallback, so the later firstOrNull check must allow for
        // the name having no characters.
        val name    = values.get("name").asString("")
        Box(
            modifier = Modifier
                .size(50.dp)
                .clip(CircleShape)
                .background(Color.DarkGray),
            contentAlignment = Alignment.Center
        ) {
            // An empty name yields null here, so only the gray circle is drawn, while "alice"
            // gives "A"; uppercase may lengthen the text, so "ß" gives "SS".
            val initial = name.firstOrNull()?.toString()?.uppercase()
            // The Text is added only when a first character exists.
            if (initial != null) {
                Text(
                    text = initial,
                    color = AppColors.textWhiteMuted,
                    style = MaterialTheme.typography.h5
                )
            }
        }
    }
}
