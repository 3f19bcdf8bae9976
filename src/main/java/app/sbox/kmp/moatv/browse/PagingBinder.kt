/*
 * Publishes a paged channel list into the ScreenState stored under the settings key pagingChannel.
 * The pager comes from the view model's repository and is built from those same settings.
 */
package app.sbox.kmp.moatv.browse

import androidx.lifecycle.viewModelScope
import androidx.paging.cachedIn
import app.sbox.kmp.moatv.model.ScreenState
import com.sbox.common.json.JsonObject
import io.github.aakira.napier.Napier
import kotlinx.coroutines.CoroutineScope

class PagingBinder(
    private val settings: JsonObject,
    private val viewModel: PlayerViewModel
) {
    suspend fun run(scope: CoroutineScope) {
        try {
            val channel = settings.get("pagingChannel").value()
            // This throw is caught below, so a wrong type only reaches Napier.e.
            if (channel !is ScreenState) {
                throw IllegalArgumentException("Value is not of type ${ScreenState::class.simpleName}: $channel")
            }
            // cachedIn ties the paging cache to viewModelScope, so later collectors share the
            // pages already loaded.
            channel.getFlow().value = viewModel.repository
                .getChannels(settings)
                .cachedIn(viewModel.viewModelScope)
        } catch (e: Exception) {
            // Any exception, including the type check above, is only logged, and the flow keeps
            // its earlier value.
            Napier.e("", e, "")
        }
    }

}
