/*
 * Places the history button in the caller's column and shows it only while the items list has
 * entries, fading it in and out as that changes. The button gets the same items, focus manager and
 * view model that it picks from and writes to.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusManager
import app.sbox.kmp.moatv.browse.ProfilesViewModel
import com.sbox.common.json.JsonObject

/**
 * 输入栏渲染：历史按钮 + 条件渲染（items 非空才显示）
 * Input bar renderer: history button + conditional render (visible when items not empty)
 */
class InputBarContent(
    private val columnScope: ColumnScope,
    private val items: ArrayList<JsonObject>,
    private val focusManager: FocusManager,
    private val viewModel: ProfilesViewModel
) {

    @Composable
    fun renderInput() {
        with(columnScope) {
            AnimatedVisibility(
                visible = items.isNotEmpty(),
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                // A new ClearInputButton is built each time this content recomposes, and with()
                // brings its renderButton extension into scope.
                with(ClearInputButton(focusManager, items, viewModel)) { renderButton() }
            }
        }
    }
}
