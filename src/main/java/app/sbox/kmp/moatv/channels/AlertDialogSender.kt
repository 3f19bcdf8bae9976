/*
 * Builds a JSON alert message with a localized title and the given text, then passes it to the
 * event sender from FeatureFlags. The message carries either a single confirmButton value or a
 * buttons list. The listed button and the onDismiss callback each send the same two messages in
 * order: one hiding the alert, then one of type gosplash.
 */
package app.sbox.kmp.moatv.channels

import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.alertTitle
import moatv.composeapp.generated.resources.confirmButtonText
import com.sbox.common.json.JsonArray
import com.sbox.common.json.JsonObject
import com.sbox.common.data.DebugConfig.FeatureFlags
import kotlinx.coroutines.CoroutineScope

class AlertDialogSender(private val message: String) {
    suspend fun runSuspend(scope: CoroutineScope) {
        // The sender is fetched once here for the final send. The callbacks fetch it again each
        // time they run.
        val token = FeatureFlags.eventSender()

        val msg1 = JsonObject()
        msg1.put("type", "alert")
        msg1.put("action", "show")
        msg1.put("title", org.jetbrains.compose.resources.getString(Res.string.alertTitle))
        msg1.put("msg", message)
        // When supportsButtonList is false, only the confirmButton field is set. When it is true,
        // a buttons array with one named entry is set instead.
        if (!FeatureFlags.supportsButtonList()) {
            msg1.put("confirmButton", ContentsLambdas.firstButton)
        } else {
            val buttons = JsonArray()
            val confirmBtn = JsonObject()
            confirmBtn.put("name", org.jetbrains.compose.resources.getString(Res.string.confirmButtonText))
            confirmBtn.put("onClicked") {
                FeatureFlags.eventSender().invoke(JsonObject().apply { put("type", "alert"); put("action", "hide") })
                FeatureFlags.eventSender().invoke(JsonObject().apply { put("type", "gosplash") })
            }
            buttons.add(confirmBtn)
            msg1.put("buttons", buttons)
        }
        msg1.put("onDismiss") {
            FeatureFlags.eventSender().invoke(JsonObject().apply { put("type", "alert"); put("action", "hide") })
            FeatureFlags.eventSender().invoke(JsonObject().apply { put("type", "gosplash") })
        }
        token.invoke(msg1)
    }
}
