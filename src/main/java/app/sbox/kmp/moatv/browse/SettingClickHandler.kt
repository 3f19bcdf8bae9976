/*
 * Handles a click on a settings item, picking the branch from the lowercased "type" field of
 * eventParams. Logout first asks for confirmation. Profile opens the profiles screen. chPackage
 * and license make view-model state visible. checkPin and plugflixLang pass eventParams on to the
 * view model. changePin first asks for an unlock and then opens the PIN dialog. A missing or
 * unmatched type does nothing.
 */
package app.sbox.kmp.moatv.browse

import androidx.compose.material.TextButton
import androidx.navigation.NavHostController
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.logoutConfirmMessage
import moatv.composeapp.generated.resources.logoutTitle
import app.sbox.kmp.moatv.channels.MenuRepository
import app.sbox.kmp.moatv.navigation.ProfilesRoute
import com.sbox.chat.core.ChatClient
import com.sbox.common.json.JsonObject
import com.sbox.common.storage.ConfigStore
import org.jetbrains.compose.resources.getString

class SettingClickHandler(
    private val eventParams: JsonObject,
    private val navController: NavHostController,
    private val viewModel: SettingsViewModel,
    private val profileRepository: ChatClient,
) {
    suspend operator fun invoke() {
        // A missing type becomes "", which matches no branch; each label is lowercased too, so
        // "chPackage" matches "CHPACKAGE".
        when (eventParams.get("type").asString("").lowercase()) {
            "logout" -> {
                AppViewModel.messageDialog.show(
                    getString(Res.string.logoutTitle),
                    getString(Res.string.logoutConfirmMessage),
                    {
                        // The confirm button hides the dialog before it starts logout through the
                        // view model, so the logout flow runs with the dialog closed.
                        TextButton(
                            onClick = {
                                AppViewModel.messageDialog.setVisible(false)
                                viewModel.logout(navController, profileRepository)
                            },
                            content = SettingsComposables.okLabel,
                        )
                    },
                    SettingsComposables.cancelButton,
                )
            }

            "profile" -> {
                navController.navigate(ProfilesRoute.route) { launchSingleTop = true }
            }

            "chPackage".lowercase() -> {
                viewModel.dialogState.show()
            }

            "checkPin".lowercase() -> {
                viewModel.showPinMode(navController, eventParams)
            }

            "changePin".lowercase() -> {
                // The old PIN is asked first; the new one typed in the dialog is then stored.
                MenuRepository.getInstance().requestUnlock {
                    // A result with no "pin" entry stores an empty string; after saving,
                    // pinStore.load() re-reads the stored code.
                    AppViewModel.pinDialog.show(changePin = true, onResult = { result ->
                        AppViewModel.pinDialog.setVisible(false)
                        ConfigStore.getInstance().set("pinCode", result.get("pin").asString(""))
                        ConfigStore.save()
                        MenuRepository.getInstance().pinStore.load()
                    })
                }
            }

            "plugflixLang".lowercase() -> {
                viewModel.showPlugLangPicker(navController, eventParams)
            }

            "license".lowercase() -> {
                viewModel.navState.setVisible(true)
            }
        }
    }

}
