/*
 * Builds an alert "show" event and sends it through the sender returned by
 * FeatureFlags.eventSender(). The title comes from string resources and the message from the
 * constructor. If the button list is unsupported, a shared confirm button is attached. Otherwise
 * one named button is built whose click sends an alert "hide" event and restores the system bars.
 * Dismissal also restores the bars, so the bars come back either way.
 */
package app.sbox.kmp.moatv.channels

import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.button_name
import moatv.composeapp.generated.resources.title
import com.sbox.common.data.DebugConfig.FeatureFlags
import com.sbox.common.json.JsonArray
import com.sbox.common.json.JsonObject
import com.sbox.common.utils.SystemBarsController
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.compose.resources.getString

internal class AlertDialogLambda(private val message: String) {

    suspend fun runSuspend(scope: CoroutineScope) {
        val alertCallback = FeatureFlags.eventSender()
        val bridge = JsonObject()
        bridge.put("type", "alert")
        bridge.put("action", "show")
        bridge.put("title", getString(Res.string.title))
        bridge.put("msg", message)
        if (!FeatureFlags.supportsButtonList()) {
            val confirmCb = ContentsLambdas.secondButton
            // ContentsLambdas.secondButton must already be set; if it is null, the !! throws
            // before anything is sent.
            bridge.put("confirmButton", confirmCb!!)
        } else {
            val buttonsJson = JsonArray()
            val buttonObj = JsonObject()
            buttonObj.put("name", getString(Res.string.button_name))
            buttonObj.put("onClicked", {
                val cb = FeatureFlags.eventSender()
                val hideMsg = JsonObject()
                hideMsg.put("type", "alert")
                hideMsg.put("action", "hide")
                cb(hideMsg)
                // The hide event goes out before the bars are restored.
                SystemBarsController.getInstance().restore()
            })
            buttonsJson.add(buttonObj)
            bridge.put("buttons", buttonsJson)
        }
        // 对话框消失逻辑
        bridge.put("onDismiss", {
            SystemBarsController.getInstance().restore()
        })
        alertCallback(bridge)
    }
}
