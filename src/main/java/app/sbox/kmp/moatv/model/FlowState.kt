/*
 * Holds a Compose state containing a paging Flow of JsonObject items, which starts as an empty
 * flow.
 */
package app.sbox.kmp.moatv.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import androidx.paging.PagingData
import com.sbox.common.json.JsonObject

open class FlowState {
    private val flow: MutableState<Flow<PagingData<JsonObject>>> = mutableStateOf(emptyFlow())
    /**
     * The same object as flow, typed read-only, so a new flow assigned through getFlow shows up in
     * getFlowState.
     */
    private val flowState: State<Flow<PagingData<JsonObject>>> = flow

    fun getFlow() = flow

    fun getFlowState() = flowState
}
