// Stand-in for the maker's common library (com.sbox.common.data): the bridge between the library
// and the app. The app registers a command handler (asked, for example, for the app name) and a UI
// handler (alerts, PIN dialog, splash jump) that the event sender hands messages to; FeatureFlags
// also tells whether the window is in the background (minimised) and whether the player plays.
package com.sbox.common.data

import androidx.compose.runtime.mutableStateOf
import com.sbox.common.json.JsonObject
import com.sbox.common.utils.NativeUtils

object DebugConfig {

    private var commandHandler: ((JsonObject) -> String)? = null

    fun setCommandHandler(handler: (JsonObject) -> String) {
        commandHandler = handler
    }

    /** The app's answer to a command such as {"func":"getAppName"}; "" while no handler is set. */
    internal fun runCommand(command: JsonObject): String = commandHandler?.invoke(command) ?: ""

    /** Card type of items that name none. */
    fun defaultCardType(): String = "poster"

    object FeatureFlags {

        private val foreground = mutableStateOf(true)

        private var playing = false

        private var uiHandler: (JsonObject) -> Unit = {}

        fun setUiHandler(handler: (JsonObject) -> Unit) {
            uiHandler = handler
        }

        /** Sends a UI message to the handler registered at the time of sending. */
        fun eventSender(): (JsonObject) -> Unit = { uiHandler(it) }

        /** The app's UI handler takes confirm/dismiss buttons, not a "buttons" list. */
        fun supportsButtonList(): Boolean = false

        /** Where the hosts of requests are reached: one {"host", "target"} per host map entry. */
        fun getUrlInfos(): ArrayList<JsonObject> {
            val map = NativeUtils.settings().get("hostMap").asObject(JsonObject())
            return ArrayList(map.keys().map { JsonObject().put("host", it).put("target", map.get(it).asString("")) })
        }

        /** True while the window is shown; a State, so composables that read it follow changes. */
        fun isEnabled(): Boolean = foreground.value

        fun isBackground(): Boolean = !foreground.value

        internal fun setForeground(value: Boolean) {
            foreground.value = value
        }

        fun isPlaying(): Boolean = playing

        /** Set by the player from its state events. */
        fun setPlaying(value: Boolean) {
            playing = value
        }
    }
}
