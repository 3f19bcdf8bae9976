package app.sbox.kmp.moatv.playback

import com.sbox.common.json.JsonObject

/**
 * Accessors for the player's shared preference state held by [PlugflixProvider].
 */
object PlayerPreferences {
    /**
     * Get the Plugflix language code.
     */
    fun getLangCode(): String {
        // Reads plugLangCodeState directly, so this value and that state are one stored value;
        // writing either changes both.
        return PlugflixProvider.plugLangCodeState.value
    }

    /**
     * Set the Plugflix language code.
     */
    fun setLangCode(value: String) {
        PlugflixProvider.plugLangCodeState.value = value
    }

    /**
     * Get the Plugflix language name.
     */
    fun getLangName(): String {
        // Backed by plugLangNameState in the same way, with no copy kept here.
        return PlugflixProvider.plugLangNameState.value
    }

    /**
     * Set the Plugflix language name.
     */
    fun setLangName(value: String) {
        PlugflixProvider.plugLangNameState.value = value
    }

    /**
     * Set the server configuration.
     */
    fun setConfig(value: JsonObject) {
        PlugflixProvider.setServerConfig(value)
    }
}
