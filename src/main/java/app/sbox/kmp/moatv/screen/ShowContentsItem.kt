/*
 * Adapts the TV archive content block to a lazy list entry by passing navigation, the view model
 * and params straight to ScrollableRowItems, which does all the drawing.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import app.sbox.kmp.moatv.browse.TvArchiveViewModel
import com.sbox.common.json.JsonObject

internal class ShowContentsItem(
    private val navController: NavHostController,
    private val contentState: TvArchiveViewModel,
    private val params: JsonObject,
) {
    @Composable
    fun renderContents(scope: LazyItemScope) {
        ScrollableRowItems(navController, contentState, params)
    }
}
