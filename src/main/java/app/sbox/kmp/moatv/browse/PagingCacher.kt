/*
 * Builds the paging flow for one row or grid and stores it in the FlowState expected under
 * params["pagingInfo"], as PageLoader sets it. Failures are logged, not thrown.
 */
package app.sbox.kmp.moatv.browse

import androidx.lifecycle.viewModelScope
import androidx.paging.cachedIn
import app.sbox.kmp.moatv.model.FlowState
import com.sbox.common.json.JsonObject
import io.github.aakira.napier.Napier
import kotlinx.coroutines.CoroutineScope

class PagingCacher(
    private val params: JsonObject,
    private val viewModel: ContentBrowseViewModel
) {
    suspend fun runSuspend(scope: CoroutineScope) {
        try {
            val flowState = params["pagingInfo"].value()
            require(flowState is FlowState) {
                "Value is not of type ${FlowState::class.simpleName}: $flowState"
            }
            val pagerSource = viewModel.getSessionStore().getPrograms(params)
            // cachedIn ties the cached pages to viewModelScope, so collectors share them and they
            // are dropped when the ViewModel is cleared.
            flowState.getFlow().value = pagerSource.cachedIn(viewModel.viewModelScope)
        } catch (ex: Exception) {
            Napier.e("", ex, "")
        }
    }
}
