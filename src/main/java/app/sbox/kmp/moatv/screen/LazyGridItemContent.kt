/*
 * Draws one card of the profiles grid. The key at the given position in viewModel.profiles selects
 * that profile's JSON from itemsByKey. Delete and click launch coroutines in the view model's
 * scope, so their work runs RemoveDialog or ExpiryCheck for as long as the view model lives, not
 * the composition.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavHostController
import app.sbox.kmp.moatv.browse.ExpiryCheck
import app.sbox.kmp.moatv.browse.ProfilesViewModel
import app.sbox.kmp.moatv.browse.RemoveDialog
import app.sbox.kmp.moatv.card.ProfileCard
import com.sbox.common.json.JsonObject
import kotlinx.coroutines.launch

/**
 * 惰性网格项渲染：ProfileCard 单项内容（用于 ProfilesScreen 网格的 items 回调）。
 * Lazy grid item renderer for ProfileCard
 * （used as the items content lambda of the grid in ProfilesScreen）。
 */
class LazyGridItemContent(
    private val itemsByKey: HashMap<String, JsonObject>,
    private val viewModel: ProfilesViewModel,
    private val navController: NavHostController
) {

    @Composable
    fun LazyGridItemScope.renderItem(index: Int) {
        // Every key in profiles needs an entry in itemsByKey, or !! throws.
        val item = itemsByKey[viewModel.profiles[index]]!!
        ProfileCard(
            item, false, true,
            onDelete = { viewModel.viewModelScope.launch { RemoveDialog(viewModel, viewModel.profiles[index] as String).startAsync(this) } },
            onClick = { viewModel.viewModelScope.launch { ExpiryCheck(item, viewModel, index, navController).startAsync(this) } }
        )
    }
}
