package app.sbox.kmp.moatv.browse

import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.focus.FocusRequester
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavHostController
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.activation_failed
import moatv.composeapp.generated.resources.invalid_activation_code
import moatv.composeapp.generated.resources.warning
import app.sbox.kmp.moatv.channels.MenuRepository
import app.sbox.kmp.moatv.screen.SaveAccountLambda
import app.sbox.kmp.moatv.screen.StartupRouteLambda
import com.sbox.common.data.DebugConfig
import com.sbox.common.json.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.compose.resources.getString

class SplashViewModel : ViewModel() {
    private val _activationCode = mutableStateOf("")
    private val _isLoading = mutableStateOf(false)
    private val _email = mutableStateOf("")
    private val focusRequester = FocusRequester()
    private val _isDialogVisible = mutableStateOf(false)

    var activationCode: String
        get() = _activationCode.value
        set(value) {
            _activationCode.value = value
        }

    var isLoading: Boolean
        get() = _isLoading.value
        set(value) {
            _isLoading.value = value
        }

    var email: String
        get() = _email.value
        set(value) {
            _email.value = value
        }

    fun getFocusRequester(): FocusRequester = focusRequester
    var dialogVisible: Boolean
        get() = _isDialogVisible.value
        set(value) {
            _isDialogVisible.value = value
        }

    fun buildScreenParams(): JsonObject {
        return JsonObject().apply {
            put("screen", "splash")
            put("isBackground", DebugConfig.FeatureFlags.isBackground())
        }
    }

    companion object {
        private var enabled = true

        fun setEnabled(value: Boolean) {
            enabled = value
        }

        /** The splash screen shown now, if any. */
        private var current: SplashViewModel? = null

        /** Shows or hides the activation dialog of the splash screen shown now. */
        fun setLoading(value: Boolean) {
            current?.isLoading = value
        }
    }

    /**
     * Runs after the property initializers above, so _activationCode already exists when this
     * setter writes it.
     */
    init {
        activationCode = "init"
        current = this
    }

    private var deviceRetries = 0

    override fun onCleared() {
        if (current === this) current = null
    }

    fun isDialogVisible(): Boolean = dialogVisible

    /** The previous-code picker's choice goes into the code field. */
    fun _setMac(code: String) {
        email = code
    }

    /** Moves the startup steps on to [step]; "start" leaves the splash screen for Home. */
    fun navigate(step: String) {
        activationCode = step
    }

    /** Sends the splash screen's parameters (SaveAccountLambda) once the screen is shown. */
    suspend fun reassignCode() = coroutineScope {
        SaveAccountLambda(this@SplashViewModel).invokeInScope(this)
    }

    /**
     * Runs the startup step held in [activationCode] (StartupRouteLambda). The device counts as
     * activated once the steps reach "start", and as not activated while they wait for a code.
     */
    suspend fun checkDeviceActivated(navController: NavHostController, onResult: suspend (Boolean) -> Unit) {
        when (activationCode) {
            "start" -> onResult(true)
            "inputCode" -> onResult(false)
        }
        if (activationCode != "start") coroutineScope {
            StartupRouteLambda(this@SplashViewModel, navController).invokeInScope(this)
        }
    }

    /**
     * While a code is awaited, reports this device to the account server again through the
     * "init" step, at most [maxRetries] times, [delaySeconds] apart.
     */
    fun addDeviceWithRetry(maxRetries: Int, delaySeconds: Int) {
        if (deviceRetries >= maxRetries) return
        deviceRetries++
        viewModelScope.launch {
            delay(delaySeconds * 1000L)
            if (activationCode == "inputCode") activationCode = "init"
        }
    }

    /** Runs [load] off the main thread, so that its result is ready before the screen is left. */
    suspend fun <T> loadMenuList(load: suspend () -> T): T = withContext(Dispatchers.IO) { load() }

    fun activateCode() {
        val viewModel = this
        viewModelScope.launch(Dispatchers.Main) {
            // Only the email is checked here; an empty one shows the invalid-code warning and
            // never reaches the network.
            if (email.length == 0) {
                Errors.alertDialog().show(
                    getString(Res.string.warning),
                    getString(Res.string.invalid_activation_code),
                    {
                        TextButton(onClick = { dismissAndFocus(viewModel) }) {
                            Text("OK")
                        }
                    }
                )
                return@launch
            }
            // Stays true while the request is pending and is cleared once the result arrives.
            dialogVisible = true
            // The request runs on IO while this coroutine stays on Main, so the state writes after
            // await happen on the main thread.
            val deferredResult = async(Dispatchers.IO) {
                MenuRepository.getInstance().fetchOassUrl(email)
            }
            val result = deferredResult.await()
            dialogVisible = false
            // Only a "result" of exactly 0 counts as success; a missing field reads as -1 and
            // falls through to the failure dialog.
            if (result.get("result").asInt(-1) == 0) {
                // Failures while storing the activation data are ignored
                try {
                    MenuRepository.getInstance().getHomeInfo()
                        .set("expiry", result.get("expiry").asLong())
                    MenuRepository.getInstance().getHomeInfo()
                        .set("prepayCode", result.get("prepayCode").stringValue())
                    MenuRepository.getInstance().getPendingState()
                        .set("email", result.get("person_sn").stringValue())
                    isLoading = false
                    // "checkAuth" is set only after all three stores succeed; if any of them
                    // throws, the catch leaves activationCode and isLoading unchanged.
                    activationCode = "checkAuth"
                } catch (e: Exception) {
                }
            } else {
                Errors.alertDialog().show(
                    getString(Res.string.warning),
                    getString(Res.string.activation_failed),
                    {
                        TextButton(onClick = { dismissAndFocus(viewModel) }) {
                            Text("OK")
                        }
                    }
                )
            }
        }
    }

    /**
     * Hides the shared alert, then gives focus back to this screen's requester so key input has a
     * target.
     */
    private fun dismissAndFocus(viewModel: SplashViewModel) {
        Errors.alertDialog().setVisible(false)
        viewModel.getFocusRequester().requestFocus()
    }
}
