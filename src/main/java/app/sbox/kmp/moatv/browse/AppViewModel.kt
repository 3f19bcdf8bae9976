/*
 * A process-wide singleton (a Kotlin object, so one instance) holds dialog, picker, chat and
 * loading-overlay state that screens share outside any Composable. Call init once with the chat
 * client and manager before anything uses getChatClient or getChatManager. A later init call
 * replaces both.
 */
package app.sbox.kmp.moatv.browse

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.navigation.NavHostController
import app.sbox.kmp.moatv.dialog.AppInfoState
import com.sbox.chat.core.ChatClient
import com.sbox.chat.core.ChatManager
import com.sbox.chat.ui.components.ChatDialogState
import com.sbox.chat.ui.components.ChatNoticeState
import com.sbox.common.ui.ConfirmDialog
import com.sbox.common.ui.ErrorToast
import com.sbox.common.ui.ItemPicker
import com.sbox.common.ui.MemoryCache

/**
 * Global AppViewModel — holds all shared singletons, OUTSIDE any Composable.
 */
object AppViewModel : ViewModel() {
    // Navigation
    var navController: NavHostController? = null

    val messageDialog = ErrorToast()
    val notification = MemoryCache()
    val pinDialog = ConfirmDialog()

    val analytics = AppInfoState()

    // Chat
    private var chatClientOrNull: ChatClient? = null
    /**
     * Throws IllegalStateException through error() if init has not run yet. The same holds for
     * getChatManager.
     */
    fun getChatClient(): ChatClient = chatClientOrNull ?: error("AppViewModel not initialized")

    private var chatManagerOrNull: ChatManager? = null
    fun getChatManager(): ChatManager = chatManagerOrNull ?: error("AppViewModel not initialized")

    fun init(chatClient: ChatClient, chatManager: ChatManager) {
        chatClientOrNull = chatClient
        chatManagerOrNull = chatManager
    }

    val chatDialogState = ChatDialogState()
    val chatNoticeState = ChatNoticeState()

    val itemPicker = ItemPicker()

    // Loading overlay
    private val loadingState = mutableStateOf(false)
    /**
     * The value is read from a Compose mutableStateOf, so a Composable reading isLoading
     * recomposes when setLoading changes it.
     */
    val isLoading: Boolean
        get() = loadingState.value

    fun setLoading(loading: Boolean) {
        loadingState.value = loading
    }

    fun getPreferences(): ErrorToast = messageDialog
}
