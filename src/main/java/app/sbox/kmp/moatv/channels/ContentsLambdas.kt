/*
 * Holds three alert buttons for the contents manager, each labelled by its own text lambda with
 * the same bold info-blue alert_button string. Every click first sends an alert/hide event through
 * DebugConfig's event sender and then takes a different follow-up step. The first button sends
 * gosplash at once, the second restores the system bars, and the third logs out before sending
 * gosplash. The sender is fetched again at each send.
 */
package app.sbox.kmp.moatv.channels

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.alert_button
import app.sbox.kmp.moatv.theme.AppColors
import com.sbox.common.data.DebugConfig
import com.sbox.common.json.JsonObject
import com.sbox.common.utils.SystemBarsController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource

/**
 * Composable lambdas for the alert buttons of the contents manager.
 */
internal object ContentsLambdas {

    // --- First lambda pair ---

    val firstText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(Res.string.alert_button),
            color = AppColors.infoBlue,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Both events are sent in order on the click's thread: the alert is hidden first, then
     * gosplash follows straight after, with no wait in between.
     */
    val firstButton: @Composable () -> Unit = {
        TextButton(
            onClick = {
                DebugConfig.FeatureFlags.eventSender().invoke(
                    JsonObject().apply { put("type", "alert"); put("action", "hide") }
                )
                DebugConfig.FeatureFlags.eventSender().invoke(
                    JsonObject().apply { put("type", "gosplash") }
                )
            },
            content = firstText
        )
    }

    // --- Second lambda pair ---

    val secondText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(Res.string.alert_button),
            color = AppColors.infoBlue,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Only this button stays on the current screen: once the alert is hidden, the system bars are
     * restored through the SystemBarsController instance rather than moving to the splash screen.
     */
    val secondButton: @Composable () -> Unit = {
        TextButton(
            onClick = {
                DebugConfig.FeatureFlags.eventSender().invoke(
                    JsonObject().apply { put("type", "alert"); put("action", "hide") }
                )
                SystemBarsController.getInstance().restore()
            },
            content = secondText
        )
    }

    // --- Third lambda pair ---

    val thirdText: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(Res.string.alert_button),
            color = AppColors.infoBlue,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Each click builds a new CoroutineScope on Dispatchers.Main with no parent job, so the logout
     * sequence belongs to no composition scope.
     */
    val thirdButton: @Composable () -> Unit = {
        TextButton(
            onClick = {
                DebugConfig.FeatureFlags.eventSender().invoke(
                    JsonObject().apply { put("type", "alert"); put("action", "hide") }
                )
                CoroutineScope(Dispatchers.Main).launch {
                    // gosplash is only sent after logout(false) finishes; the clicking thread
                    // is not held meanwhile.
                    MenuRepository.getInstance().logout(false)
                    // The sender is looked up only after logout returns, so this event goes to
                    // whichever sender is current at that moment.
                    DebugConfig.FeatureFlags.eventSender().invoke(
                        JsonObject().apply { put("type", "gosplash") }
                    )
                }
            },
            content = thirdText
        )
    }
}
