/*
 * Picks how to render a settings entry's text from its JSON fields, checking them in a fixed
 * order: a "userInfo" type gives a name line and an optional faded subtitle, otherwise a "resName"
 * string resource is resolved, otherwise a plain "name" is shown. An entry that matches none of
 * these renders nothing. Each line is full width, limited to one line and ellipsized.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import app.sbox.kmp.moatv.theme.AppColors
import com.sbox.common.json.JsonObject
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource

class SettingsItemText(private val values: JsonObject) {

    @Composable
    fun ItemContent() {
        val type = values.get("type").asString("")
        // The match ignores case, so "USERINFO" also selects this branch. This branch is chosen
        // even when a "resName" key is present.
        if (type.equals("userInfo", ignoreCase = true)) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text       = values.get("name").asString(""),
                    modifier   = Modifier.fillMaxWidth(),
                    color      = AppColors.textWhiteMuted,
                    overflow   = TextOverflow.Ellipsis,
                    maxLines   = 1,
                    style      = MaterialTheme.typography.h6
                )
                val sub = values.get("subName").asString("")
                // An empty subtitle is left out, so the column then holds only the name line.
                if (sub.isNotEmpty()) {
                    Text(
                        text       = sub,
                        modifier   = Modifier.fillMaxWidth(),
                        color      = Color.White.copy(alpha = 0.6f),
                        fontWeight = FontWeight.Light,
                        overflow   = TextOverflow.Ellipsis,
                        maxLines   = 1
                    )
                }
            }
        } else if (values.has("resName")) {
            // The stored value must be a StringResource.
            val resName    = values.get("resName").value()
            // Any other stored type, such as a plain String, throws IllegalArgumentException
            // during composition instead of being shown as text.
            val stringRes  = resName as? StringResource
                ?: throw IllegalArgumentException("Value is not of type ${StringResource::class.simpleName}: $resName")
            // stringResource is composable and is resolved inside composition, where the
            // resource's text is looked up.
            val localePath = stringResource(stringRes)
            Text(
                text       = localePath,
                modifier   = Modifier.fillMaxWidth(),
                color      = AppColors.textWhiteMuted,
                fontWeight = FontWeight.Medium,
                overflow   = TextOverflow.Ellipsis,
                maxLines   = 1
            )
        } else if (values.has("name")) {
            // This branch is reached only when the type is not "userInfo" and there is no
            // "resName" key.
            Text(
                text       = values.get("name").asString(""),
                modifier   = Modifier.fillMaxWidth(),
                color      = AppColors.textWhiteMuted,
                fontWeight = FontWeight.Medium,
                overflow   = TextOverflow.Ellipsis,
                maxLines   = 1
            )
        }
    }
}
