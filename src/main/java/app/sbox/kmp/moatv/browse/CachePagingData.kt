/*
 * Turns the params into a paged program stream from the repository and stores it in the FlowState
 * kept under "pagingInfo". Any failure, including a missing or wrongly typed entry, is logged and
 * swallowed.
 */
package app.sbox.kmp.moatv.browse

import androidx.lifecycle.viewModelScope
import androidx.paging.cachedIn
import app.sbox.kmp.moatv.model.FlowState
import com.sbox.common.json.JsonObject
import io.github.aakira.napier.Napier
import kotlinx.coroutines.CoroutineScope

internal class CachePagingData(
    private val params: JsonObject,
    private val state: BrowseViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        try {
            // The cache is tied to the view model's scope, not to the scope passed in.
            val scope = state.viewModelScope
            val pagingInfo = params.get("pagingInfo").value().let {
                it as? FlowState ?: throw IllegalArgumentException("Value is not of type ${FlowState::class.simpleName}: $it")
            }
            pagingInfo.getFlow().value = state.repository.getPrograms(params).cachedIn(scope)
        } catch (e: Exception) {
            Napier.e("", e, "")
        }
    }
}
