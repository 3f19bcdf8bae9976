/*
 * Draws one genre card in a lazy list and, on click, makes that genre the active search query. The
 * genre's data is looked up by name in ChannelDataManager's group data. A missing key or bad index
 * yields an empty object, and then no card is drawn.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.sbox.kmp.moatv.browse.PlayerViewModel
import app.sbox.kmp.moatv.card.CardPresenterSelector
import app.sbox.kmp.moatv.channels.ChannelDataManager
import com.sbox.common.json.JsonObject

class GenreListItem(private val viewModel: PlayerViewModel) {
    
    @Composable
    fun renderItem(scope: LazyItemScope, index: Int) {
        val option = try {
            ChannelDataManager.getInstance().grpData[viewModel.channelNames[index]]!!
        } catch (e: Exception) {
            JsonObject()
        }
        
        if (option.isNotEmpty()) {
            // The card is shown as activated when its name equals the current search query.
            val activated = viewModel.searchQuery == viewModel.channelNames[index]
            CardPresenterSelector(option, activated) {
                selectGenre(viewModel, index)
            }
        }
    }
    
    private fun selectGenre(model: PlayerViewModel, index: Int) {
        model.ready = true
        model.searchQuery = model.channelNames[index]
    }
}
