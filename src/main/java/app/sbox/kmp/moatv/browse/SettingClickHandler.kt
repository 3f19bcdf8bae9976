package app.sbox.kmp.moatv.browse

import androidx.compose.material.TextButton
import androidx.navigation.NavHostController
import app.resources.EmptyHolderTwo
import moatv.composeapp.generated.resources.logoutConfirmMessage
import moatv.composeapp.generated.resources.logoutTitle
import app.sbox.kmp.moatv.navigation.ProfilesRoute
import com.sbox.chat.core.ChatClient
import com.sbox.common.json.JsonObject
import org.jetbrains.compose.resources.getString

/**
 * Routes a settings item click by the "type" field of eventParams.
 */
class SettingClickHandler(
    private val eventParams: JsonObject,
    private val navController: NavHostController,
    private val viewModel: SettingsViewModel,
    private val profileRepository: ChatClient,
) {
    suspend operator fun invoke() {
        // Both sides are lowercased, so matching ignores case. A missing type becomes "" and, like
        // any unknown type, matches no branch, so nothing happens.
        when (eventParams.get("type").asString("").lowercase()) {
            "logout" -> {
                // Logout needs confirming. The dialog is hidden before logout starts, so it does
                // not stay over the loading state.
                AppUiState.instance.dialogHost().show(
                    getString(EmptyHolderTwo.logoutTitle),
                    getString(EmptyHolderTwo.logoutConfirmMessage),
                    {
                        TextButton(
                            onClick = {
                                AppUiState.instance.dialogHost().setVisible(false)
                                viewModel.logout(navController, profileRepository)
                            },
                            content = SettingsDialogContent.instance.confirmLabel(),
                        )
                    },
                    SettingsDialogContent.instance.dismissButton(),
                )
            }

            "profile" -> {
                // launchSingleTop stops repeated clicks from stacking copies of Profiles.
                navController.navigate(ProfilesRoute.instance.getRoute()) { launchSingleTop = true }
            }

            "chPackage".lowercase() -> {
                viewModel.dialogState.show()
            }

            "checkPin".lowercase() -> {
                SettingsViewModel.showPinModeFor(viewModel, navController, eventParams)
            }

            "changePin".lowercase() -> {
                // The pin dialog is closed whatever the result, and the result itself is ignored.
                AppUiState.instance.pinDialog().show(changePin = true, onResult = { _ ->
                    AppUiState.instance.pinDialog().setVisible(false)
                })
            }

            "plugflixLang".lowercase() -> {
                SettingsViewModel.showPlugLangPickerFor(viewModel, navController, eventParams)
            }

            "license".lowercase() -> {
                viewModel.navState.setVisible(true)
            }
        }
    }

}
