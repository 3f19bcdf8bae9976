/*
 * Holds the state for a recordings screen. params and loading are backed by Compose state so
 * readers recompose when they change. load starts a RecordingsLoader on the Main dispatcher inside
 * viewModelScope, so the work stops when the ViewModel is cleared.
 */
package app.sbox.kmp.moatv.browse

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sbox.common.json.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TvArchiveViewModel : ViewModel() {
    /**
     * sharedParams is one instance for the whole process, shared by every TvArchiveViewModel.
     */
    companion object SharedParamsHolder {
        var sharedParams: JsonObject = JsonObject()
    }

    var params: JsonObject
        get() {
            return paramsState.value
        }
        set(value) {
            paramsState.value = value
        }
    private val paramsState = mutableStateOf(JsonObject())
    var loading: Boolean
        get() {
            return loadingState.value
        }
        set(value) {
            loadingState.value = value
        }
    private val loadingState = mutableStateOf(false)
    /**
     * A plain field, not Compose state, so changing it does not by itself trigger recomposition.
     */
    var scrollPending = true
    var items = mutableStateListOf<JsonObject>()
        private set

    val listState: LazyListState
        get() {
            return _listState.value
        }
    private val _listState = mutableStateOf(
        LazyListState(0, 0)
    )

    /**
     * Uses the argument, not the params property. The loader receives this ViewModel and the
     * launched coroutine's scope.
     */
    fun load(params: JsonObject) {
        viewModelScope.launch(Dispatchers.Main) {
            val rl = RecordingsLoader(params, this@TvArchiveViewModel)
            rl.runSuspend(this)
        }
    }

}
