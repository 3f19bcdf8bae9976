package app.sbox.kmp.moatv.browse

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Warning

/**
 * Icons the app's message dialogs show.
 */
object AppIcons {
    val warning = Icons.Rounded.Warning
}
