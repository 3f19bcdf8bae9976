/*
 * Backs a profile screen. It holds a Compose-observable profile list, filled at construction from
 * the repository cache's "list" entry, plus loading, dialog and code-input state for the UI to
 * read. activateCode sends the entered code to MenuRepository on the IO dispatcher. On success it
 * writes style and profile data into the menu state and the "appConfig" store, then navigates to
 * the splash route; on empty input or failure it shows an error toast whose button refocuses the
 * code field. Each coroutine is launched in viewModelScope on the main dispatcher, so the
 * observable state is written there and only repository work moves to IO.
 */
package app.sbox.kmp.moatv.browse

import androidx.compose.material.TextButton
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.focus.FocusRequester
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavHostController
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.emptyCodeMessage
import moatv.composeapp.generated.resources.error_title
import moatv.composeapp.generated.resources.invalid_activation_code
import app.sbox.kmp.moatv.channels.MenuRepository
import app.sbox.kmp.moatv.navigation.HomeRoute
import app.sbox.kmp.moatv.navigation.SplashRoute
import com.sbox.common.data.DebugConfig
import com.sbox.common.json.JsonElement
import com.sbox.common.json.JsonObject
import com.sbox.common.storage.ConfigStore
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.compose.resources.getString

class ProfilesViewModel : ViewModel() {
    /**
     * Elements keep whatever untyped form the cache holds; the init block fills the list once and
     * nothing else here changes it.
     */
    val profiles: SnapshotStateList<Any?> = mutableStateListOf<Any?>()

    var isLoading: Boolean by mutableStateOf(false)
    var code: String by mutableStateOf("")
    /**
     * Handed to the code input so both error-toast buttons can return focus to it after hiding the
     * toast.
     */
    val codeFocusRequester: FocusRequester = FocusRequester()

    var isDialogVisible: Boolean by mutableStateOf(false)

    fun activateCode(navController: NavHostController) {
        viewModelScope.launch(context = Dispatchers.Main) {
            // An empty code is rejected before any repository call is made.
            if (this@ProfilesViewModel.code.isEmpty()) {
                DialogHost.errorToast.show(
                    getString(Res.string.error_title),
                    getString(
                        Res.string.emptyCodeMessage
                    ),
                    {
                        TextButton(
                            onClick = {
                                DialogHost.errorToast.setVisible(false)
                                codeFocusRequester.requestFocus()
                            },
                            content = ComposableLambdas.composableFirst
                        )
                    }
                )
                return@launch
            }
            // The dialog flag is raised only while the activation request is being awaited on IO,
            // and lowered as soon as the result arrives.
            this@ProfilesViewModel.isDialogVisible = true
            val item: Deferred<JsonObject> = async(context = Dispatchers.IO) {
                return@async MenuRepository.getInstance().activateCode(code)
            }
            val result: JsonObject = item.await()
            this@ProfilesViewModel.isDialogVisible = false

            // With false as the fallback, a missing or non-boolean "result" is treated as a
            // rejected code and leads to the invalid-code toast.
            if (result.get("result").asBoolean(false)) {

                val menuState: JsonObject = MenuRepository.getInstance().getMenuState()
                // If "style" is absent or not an object, the cast or asObject throws and an empty
                // JsonObject is stored instead, so lastStyle is written on every successful
                // activation.
                menuState.put(
                    "lastStyle",
                    try {
                        (result.get("style") as JsonElement).asObject()
                    } catch (_: Exception) {
                        JsonObject()
                    }
                )

                val value: String =
                    result.get("second_key")
                        .asString("")
                // Only a non-empty "second_key" updates the current code and persists profile
                // fields; otherwise navigation goes ahead with appConfig untouched.
                if (value.isNotEmpty()) {
                    // When "appConfig" cannot be read as an object, a new object is first
                    // registered under that key, so the puts below land in the store before it is
                    // saved.
                    val jsonObject: JsonObject = try {
                        (ConfigStore.getInstance().get("appConfig") as JsonElement).asObject()
                    } catch (_: Exception) {
                        val newInstance: JsonObject = JsonObject()
                        ConfigStore.getInstance().put("appConfig", newInstance)
                        newInstance
                    }

                    MenuRepository.getInstance().setCurrentCode(value)
                    jsonObject.put(
                        "lastProfileId",
                        value
                    )
                    // The logo falls back to an empty string when style or its logo field is
                    // missing.
                    jsonObject.put(
                        "lastProfileLogo",
                        try {
                            (result.get("style").get(
                                "logo"
                            ) as JsonElement).stringValue()
                        } catch (_: Exception) {
                            ""
                        }
                    )
                    ConfigStore.save()
                }

                // Clears HomeRoute and everything above it from the back stack, then opens the
                // splash route single-top so a repeated activation does not stack duplicate splash
                // entries.
                navController.popBackStack(HomeRoute.route, inclusive = true)
                navController.navigate(SplashRoute.route) {
                    this.launchSingleTop = true
                }

            } else {
                DialogHost.errorToast.show(
                    getString(Res.string.error_title),
                    getString(
                        Res.string.invalid_activation_code
                    ),
                    {
                        TextButton(
                            onClick = {
                                DialogHost.errorToast.setVisible(false)
                                this@ProfilesViewModel.codeFocusRequester.requestFocus()
                            },
                            content = ComposableLambdas.composableSecond
                        )
                    }
                )
            }
        }
    }

    /**
     * Stores the key as "currentProfile" in the menu state on IO, with isLoading true meanwhile;
     * it does not navigate.
     */
    fun selectProfile(keystring: String) {
        viewModelScope.launch(context = Dispatchers.Main) {
            isLoading = true
            withContext(context = Dispatchers.IO) {
                MenuRepository.getInstance().getMenuState().put(
                    "currentProfile",
                    keystring
                )
            }
            isLoading = false
        }
    }

    fun switchProfile(
        navController: NavHostController,
        profile: JsonObject,
        index: Int
    ) {
        viewModelScope.launch(context = Dispatchers.Main) {
            isLoading = true
            // A missing or empty id skips the switch entirely and only clears isLoading.
            val id = profile.get("id").asString("")
            if (id.isNotEmpty()) {
                val switched = withContext(
                    context = Dispatchers.IO
                ) {
                    // A non-null result from materialize counts as success; only then is Home
                    // popped and opened again as a fresh destination.
                    MenuRepository.getInstance().materialize(id) != null
                }
                if (switched) {
                    navController.popBackStack(HomeRoute.route, inclusive = true)
                    navController.navigate(HomeRoute.route)
                }
            }
            isLoading = false
        }
    }

    /**
     * Describes this screen for callers: a fixed "profile" name plus the current background flag.
     */
    fun screenInfo(): JsonObject = JsonObject().apply {
        put("screen", "profile")
        put("isBackground", DebugConfig.FeatureFlags.isBackground())
    }

    init {
        // Any exception while reading the cache, or a value that is not a List, yields an empty
        // list, so a missing or malformed entry leaves profiles empty rather than failing
        // construction.
        val value: List<Any> = try {
            val element = MenuRepository.getInstance().cache.get("list")
            val raw = element.value()
            if (raw !is List<*>) {
                throw IllegalArgumentException(
                    "Value is not of type ${List::class.simpleName}: $raw"
                )
            }
            raw as List<Any>
        } catch (_: Exception) {
            ArrayList()
        }
        profiles.addAll(value)
    }
}
