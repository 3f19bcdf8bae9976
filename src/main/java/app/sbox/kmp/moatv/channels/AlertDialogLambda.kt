package app.sbox.kmp.moatv.channels

import app.resources.Res
import app.resources.button_name
import app.resources.title
import com.sbox.common.bridge.DebugConfig.FeatureFlags
import com.sbox.common.bridge.JsonArray3
import com.sbox.common.bridge.JsonObject
import com.sbox.common.utils.SystemBarsController
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.compose.resources.getString

internal class AlertDialogLambda(private val message: String) {

    /**
     * The dialog is sent through alertCallback and carries lambdas that run later on click or
     * dismiss.
     */
    suspend fun runSuspend(scope: CoroutineScope) {
        val alertCallback = FeatureFlags.getAlertCallback()
        val bridge = JsonObject()
        bridge.put("type", "alert")
        bridge.put("action", "show")
        bridge.put("title", getString(Res.string.title))
        bridge.put("msg", message)
        if (!FeatureFlags.hasButtons()) {
            val confirmCb = DialogCallbacks.getConfirmCallback()
            // A null confirm callback throws here, before alertCallback is called.
            bridge.put("confirmButton", confirmCb!!)
        } else {
            val buttonsJson = JsonArray3()
            val buttonObj = JsonObject()
            buttonObj.put("name", getString(Res.string.button_name))
            // On click, this hides the alert first and then dismisses the system bars.
            buttonObj.put("onClicked", {
                // Read at click time, so the callback current then is used.
                val cb = FeatureFlags.getAlertCallback()
                val hideMsg = JsonObject()
                hideMsg.put("type", "alert")
                hideMsg.put("action", "hide")
                cb(hideMsg)
                SystemBarsController.getInstance().dismiss()
            })
            buttonsJson.add(buttonObj)
            bridge.put("buttons", buttonsJson)
        }
        // 对话框消失逻辑
        bridge.put("onDismiss", {
            // Dismissing also releases the system bars, as the button path does.
            SystemBarsController.getInstance().dismiss()
        })
        alertCallback(bridge)
    }
}
