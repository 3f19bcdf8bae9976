/*
 * Closes the group dialog: invokeWithScope saves the group filter map through ChannelDataManager,
 * hides the shared DialogState, then runs the dismiss callback that DialogState.show registered.
 */
package app.sbox.kmp.moatv.dialog

import androidx.compose.runtime.MutableState
import app.sbox.kmp.moatv.channels.ChannelDataManager
import com.sbox.common.json.JsonObject
import kotlinx.coroutines.CoroutineScope

class DialogCloseAction(
    private val dialogState: DialogState,
    private val groupModel: MutableState<JsonObject>
) {
    suspend fun invokeWithScope(scope: CoroutineScope) {
        ChannelDataManager.getInstance().saveFilterMap(ChannelGroupSetDialogContent.getGroupModel(groupModel))
        dialogState.setVisible(false)
        dialogState.onDismiss.invoke()
    }
}
