/*
 * Shows the same alert as AlertDialogLambda, but here leaving it ends the session. The
 * supported-button path sends a "hide" event, then logs out and sends a "gosplash" event.
 * Dismissal does the logout and "gosplash" without the hide. Without button-list support,
 * ContentsLambdas.thirdButton is attached as the confirm button instead.
 */
package app.sbox.kmp.moatv.channels

import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.button_name
import moatv.composeapp.generated.resources.title
import com.sbox.common.data.DebugConfig.FeatureFlags
import com.sbox.common.json.JsonArray
import com.sbox.common.json.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.getString

internal class AlertDialogSplashLambda(private val message: String) {

    suspend fun runSuspend(scope: CoroutineScope) {
        val alertCallback = FeatureFlags.eventSender()
        val bridge = JsonObject()
        bridge.put("type", "alert")
        bridge.put("action", "show")
        bridge.put("title", getString(Res.string.title))
        bridge.put("msg", message)
        if (!FeatureFlags.supportsButtonList()) {
            val confirmCb = ContentsLambdas.thirdButton
            // thirdButton must already be set; a null value throws here and no alert is sent.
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
                // 退出登录后返回启动页
                runBlocking {
                    MenuRepository.getInstance().logout( false)
                    val callback = FeatureFlags.eventSender()
                    val json = JsonObject()
                    json.put("type", "gosplash")
                    callback(json)
                }
            })
            buttonsJson.add(buttonObj)
            bridge.put("buttons", buttonsJson)
        }
        // 对话框消失逻辑
        bridge.put("onDismiss", {
            // Unlike the button path, no "hide" event is sent before the logout here.
            runBlocking {
                MenuRepository.getInstance().logout( false)
                val callback = FeatureFlags.eventSender()
                val json = JsonObject()
                json.put("type", "gosplash")
                callback(json)
            }
        })
        alertCallback(bridge)
    }
}
