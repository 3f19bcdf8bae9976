package app.sbox.kmp.moatv.browse

import androidx.navigation.NavHostController
import app.sbox.kmp.moatv.navigation.ProfilesRoute
import com.sbox.chat.core.ChatClient

/**
 * Menu navigation of the settings screen.
 */
internal object MenuSelectionUtil {
    /** Opens the profiles screen on top of settings, once however often it is asked for. */
    fun singleTopOptions(nav: NavHostController, chatClient: ChatClient) {
        nav.navigate(ProfilesRoute.route) { launchSingleTop = true }
    }
}
