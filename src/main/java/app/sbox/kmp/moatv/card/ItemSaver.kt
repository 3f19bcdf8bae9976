/*
 * Maps the item through the DataMapper singleton and calls update on the state's current object
 * instead of assigning a new state value.
 */
package app.sbox.kmp.moatv.card

import androidx.compose.runtime.MutableState
import com.sbox.common.json.JsonObject
import com.sbox.common.alarm.DataMapper
import kotlinx.coroutines.CoroutineScope

class ItemSaver(
    private val item: JsonObject,
    private val state: MutableState<JsonObject>
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        state.value.update(DataMapper.getInstance().map(item))
    }
}
