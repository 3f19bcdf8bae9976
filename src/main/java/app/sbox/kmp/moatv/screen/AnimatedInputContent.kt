/*
 * Shows the history icon button in a column only while the item list has entries, fading it in and
 * out. The button gets the same items, focus manager and view model, so a code picked there
 * reaches this owner.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusManager
import app.sbox.kmp.moatv.browse.SplashViewModel
import com.sbox.common.json.JsonObject

class AnimatedInputContent(
    private val columnScope: ColumnScope,
    private val items: ArrayList<JsonObject>,
    private val focusManager: FocusManager,
    private val owner: SplashViewModel,
) {


    @Composable
    fun renderContent() {
        with(columnScope) {
            // Emptiness is read when this composes, and a plain ArrayList is not observed state,
            // so changes show only on a later recomposition.
            AnimatedVisibility(
                visible = items.isNotEmpty(),
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                InputIconButton(
                    focusManager = focusManager,
                    items = items,
                    owner = owner,
                ).renderButton(this)
            }
        }
    }
}
