// Stand-in for the maker's common library (com.sbox.common.storage): the app's stored
// preferences, one JSON object kept in config.json of the data folder (AppStorage).
package com.sbox.common.storage

import com.sbox.common.json.JsonObject
import com.sbox.common.utils.AppStorage

object ConfigStore {

    private val root: JsonObject by lazy {
        try {
            JsonObject(AppStorage.getInstance().readText(file()))
        } catch (_: Exception) {
            JsonObject()
        }
    }

    private fun file(): String = AppStorage.getInstance().rootPath() + "/config.json"

    /** The stored object; changes are kept by save(). */
    fun getInstance(): JsonObject = root

    @Synchronized
    fun save() {
        AppStorage.getInstance().writeText(file(), root.toJsonString())
    }

    /** Adult menu entries show unless "adultAllowed" is stored as false. */
    fun isAdultAllowed(): Boolean = root.get("adultAllowed").asBoolean(true)
}
