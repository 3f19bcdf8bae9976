package app.sbox.kmp.moatv.playback

import androidx.lifecycle.ViewModel
import com.sbox.common.json.JsonObject

/**
 * Base class of the content addons. The repository registers one addon per menu entry under its
 * addon id; pages, details, search and play requests reach the addon through these members. The
 * defaults answer empty, so a plain PageViewModel stands in for an unknown addon.
 */
open class PageViewModel : ViewModel() {
    private var addonId = ""
    private val favoriteList = ArrayList<JsonObject>()
    private val watched = ArrayList<JsonObject>()

    /** Key of this addon in the repository's addon map; every record it builds carries it. */
    fun getAddonId(): String = addonId

    fun setAddonId(id: String) {
        addonId = id
    }

    /** Favourite records, filled by the addon's sync. */
    fun favorites(): ArrayList<JsonObject> = favoriteList

    /** Recently watched records, newest first. */
    fun watchedList(): ArrayList<JsonObject> = watched

    /** Starts the addon's background load; called when the addon is registered. */
    open fun reset() {}

    /** The categories (genres/collections) of a page url; "" is the addon's root. */
    open suspend fun loadRecord(url: String): JsonObject = JsonObject()

    /** The records of a page url. */
    open suspend fun fetchRecord(url: String): JsonObject = JsonObject()

    /** The home row of the addon. */
    open suspend fun loadHome(url: String): JsonObject = JsonObject()

    /** Search: the query object carries "query" (and optionally "searchType"). */
    open suspend fun search(query: JsonObject): JsonObject = JsonObject()

    open fun isSearchSupported(): Boolean = false

    /** True when a record opens the content details page. */
    open fun isValid(record: JsonObject): Boolean = false

    /** Details of a record: "mediaInfo" and, for series, "seasons". */
    open suspend fun loadDetails(record: JsonObject): JsonObject = JsonObject()

    open suspend fun loadMediaInfo(record: JsonObject): JsonObject = JsonObject()

    /** The play request of a record (url, headers, player options). */
    open suspend fun resolvePlayUrl(record: JsonObject): JsonObject = JsonObject()

    /** True when opening the details stores the record as recently viewed. */
    open suspend fun verifyRecord(record: JsonObject): Boolean = false

    /** Records related to this one, as "list". */
    open suspend fun loadRelated(record: JsonObject): JsonObject = JsonObject()

    /** True when the record can be added to the favourites. */
    open fun canSave(record: JsonObject): Boolean = false

    open fun isFavorite(record: JsonObject): Boolean = false

    /** Adds the record to the favourites. */
    open fun addFavorite(record: JsonObject) {}

    /** Removes the record from the favourites. */
    open fun removeFavorite(record: JsonObject) {}

    /** True when the record can be locked behind the PIN. */
    open fun canLock(record: JsonObject): Boolean = false

    open fun isLocked(record: JsonObject): Boolean = false

    /** Locks the record. */
    open fun lock(record: JsonObject) {}

    /** Unlocks the record. */
    open fun unlock(record: JsonObject) {}

    /** True when the addon keeps a watch history. */
    open fun keepsHistory(record: JsonObject): Boolean = false

    /** Time the record was last watched, in epoch milliseconds; 0 when never. */
    open fun lastWatchedAt(record: JsonObject): Long = 0L

    /** Adds the record to the watch history. */
    open fun addToHistory(record: JsonObject) {}

    /** True when the addon keeps play positions. */
    open fun keepsPlayData(record: JsonObject): Boolean = false

    /** The saved play position data of a record. */
    open fun loadPlayData(record: JsonObject): JsonObject = JsonObject()

    /** Saves the play position data of a record. */
    open fun savePlayData(record: JsonObject, payload: JsonObject) {}

    /** Cards that Home shows above the addon's rows, under the "Live TV" title. */
    open fun headerItems(): List<JsonObject> = emptyList()

    /** Cards that Home shows below the header, under the "Videos" title. */
    open fun footerItems(): List<JsonObject> = emptyList()
}
