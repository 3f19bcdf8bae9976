/*
 * Renders a history icon button that, on click, drops the current focus and opens the shared item
 * picker over the given items. Picking an entry hides the picker and copies that entry's "code"
 * string into the view model. The same list instance goes to the picker and is indexed on
 * selection, so the list and the index must stay in step.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusManager
import app.sbox.kmp.moatv.browse.AppViewModel
import app.sbox.kmp.moatv.browse.ProfilesViewModel
import com.sbox.common.json.JsonObject
import kotlinx.coroutines.runBlocking

/**
 * 输入栏按钮：点击清除焦点并打开条目选择器，选中后写入 code。
 * Input bar button: clears focus and opens the item picker on click; the chosen item's code is set.
 */
class ClearInputButton(
    private val focusManager: FocusManager,
    private val items: ArrayList<JsonObject>,
    private val viewModel: ProfilesViewModel
) {

    @Composable
    fun AnimatedVisibilityScope.renderButton() {
        IconButton(
            {
                focusManager.clearFocus()
                // The picker's first argument is loaded with runBlocking, so the picker opens only
                // after LoadStringResource has returned.
                AppViewModel.itemPicker.show(
                    runBlocking { LoadStringResource().runInScope() },
                    items, onSelect = { index ->
                        AppViewModel.itemPicker.setVisible(false)
                        viewModel.code = items[index].get("code").asString("")
                    })
            }, content = ProfilesComposables.historyIcon
        )
    }
}
