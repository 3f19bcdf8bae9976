/*
 * Renders the history icon button. A click clears focus and opens the shared item picker over the
 * given items, titled with a string loaded from resources. Choosing an entry hides the picker and
 * hands that entry's code to the owner.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusManager
import app.sbox.kmp.moatv.browse.AppViewModel
import app.sbox.kmp.moatv.browse.SplashViewModel
import com.sbox.common.json.JsonObject
import kotlinx.coroutines.runBlocking

class InputIconButton(
    private val focusManager: FocusManager,
    private val items: ArrayList<JsonObject>,
    private val owner: SplashViewModel,
) {

    @Composable
    fun renderButton(scope: AnimatedVisibilityScope) {
        with(scope) {
            IconButton(
                onClick = { showCodePicker(focusManager, items, owner) },
                content = SplashLambdas.historyIconLambda,
            )
        }
    }

    /**
     * i is the index the picker reports, so it must refer to the same items list that was passed
     * to show.
     */
    private fun selectItemCode(owner: SplashViewModel, items: ArrayList<JsonObject>, i: Int) {
        val vm = AppViewModel
        vm.itemPicker.setVisible(false)
        owner._setMac(items[i].get("code").asString(""))
    }

    private fun showCodePicker(focusManager: FocusManager, items: ArrayList<JsonObject>, owner: SplashViewModel) {
        focusManager.clearFocus()
        // The title is loaded by blocking until the suspend lookup returns, so show gets a
        // finished string.
        AppViewModel.itemPicker.show(
            runBlocking { StringResourceLoader().invokeInScope(this) }, items,
            onSelect = { i: Int -> selectItemCode(owner, items, i) }
        )
    }
}
