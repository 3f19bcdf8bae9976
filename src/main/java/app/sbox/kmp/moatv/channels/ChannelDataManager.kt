/*
 * Builds an in-memory catalog of live channels and their groups from the first ready
 * LiveTvViewModel addon, together with a per-user group filter kept in an encoded file under app
 * storage. loadChannels reloads that filter from disk and fetches category and stream lists. It
 * then rebuilds grpData and grpOrder, placing three fixed folders ("*", "*hist", "*fav") ahead of
 * the source categories. It also fills chData and each group's id list, and derives the
 * all-channels order and the favorites and watched lists. saveFilterMap writes a new filter back
 * and rebuilds through loadChannels(false), and findFirstEntry reads the result to pick a starting
 * channel.
 */
package app.sbox.kmp.moatv.channels

import app.sbox.kmp.moatv.vod.LiveTvViewModel
import com.sbox.common.json.JsonArray
import com.sbox.common.json.JsonObject
import com.sbox.common.utils.AppStorage
import com.sbox.common.utils.ContentDecoder
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

/**
 * Singleton channel data provider.
 */
class ChannelDataManager {

    /**
     * Holds the whole decoded file, so saveToDisk writes back any other keys it held along with
     * chGroupFilterMap; if a load fails after the clear, it stays empty.
     */
    private var rawData = JsonObject()
    /**
     * Maps group id to a boolean, and an id missing from the map counts as shown because the
     * lookup defaults to true.
     */
    var groupFilterMap = JsonObject()
        private set
    var userFilterMap = JsonObject()
        private set

    private var chList = JsonArray()
    private var groups = JsonArray()
    /**
     * The same list object is stored as the "*" folder's list, so the later clear and refill
     * change that folder in place.
     */
    private val mChIds = ArrayList<String>()
    val chData = HashMap<String, JsonObject>()
    val allGroupIds = ArrayList<String>()
    val grpOrder = ArrayList<String>()
    val grpData = HashMap<String, JsonObject>()
    private var sortType = "number"

    companion object {
        private const val TAG = "ChannelDataManager"

        @Volatile
        private var instance: ChannelDataManager? = null

        @JvmStatic
        fun getInstance(): ChannelDataManager = instance ?: ChannelDataManager().also { instance = it }
    }

    /**
     * Loads channel list from the addon source.
     *
     * @param forceRefreshChs if true, re-fetches categories and channel list from the addon source even when already loaded
     * @return true if data was loaded, false if the fetched categories or channels are empty
     */
    suspend fun loadChannels(forceRefreshChs: Boolean): Boolean {
        // Starting from the current lists means a call with lists already loaded and no force
        // keeps them and only rebuilds the derived structures.
        var newCtList = groups
        var newChList = chList
        // A live addon just registered still loads its lists in the background: wait for it, as
        // its own pages do (every 100 ms, for up to about 10 minutes).
        var loops = 0
        // The wait ends at once when no addon is a LiveTvViewModel, so setups without live addons
        // do not pause.
        while (findReadySource() == null && MenuRepository.getInstance().getAddons().values.any { it is LiveTvViewModel } && ++loops <= 6000) delay(100)
        val source = findReadySource()
        // If no source is ready, the lists stay as they were, possibly empty, and the method still
        // goes on and returns true.
        if (chList.size() == 0 || forceRefreshChs) {
            // Runs before the group loop below, so a refresh also picks up the stored filter map.
            loadFromDisk()
            source?.also { vm ->
                newCtList = try {
                    vm.getCategories("get_live_categories").get("list").asArray()
                } catch (ex: Exception) {
                    JsonArray()
                }
                // Returning here leaves all earlier state untouched, because nothing is assigned
                // until after both fetches succeed.
                if (newCtList.isEmpty()) return false

                newChList = try {
                    vm.getContents("get_live_streams").get("list").asArray()
                } catch (ex: Exception) {
                    JsonArray()
                }
                if (newChList.isEmpty()) return false
            }
        }
        groups = newCtList
        chList = newChList
        // Both lists are emptied and then refilled from the channels found in visible groups
        // further down.
        source?.also { vm ->
            vm.favorites().clear()
            vm.watchedList().clear()
        }
        mChIds.clear()
        allGroupIds.clear()
        grpOrder.clear()
        grpData.clear()
        sortType = MenuRepository.getInstance().getHomeInfo().get("allChSortType").asString("number")
        var chScope = JsonObject()
        chScope.put("type", "folder")
        chScope.put("list", mChIds)
        chScope.put("id", "*")
        chScope.put("name", runBlocking { ButtonTextLoader() })
        grpData["*"] = chScope
        grpOrder.add("*")
        chScope = JsonObject()
        chScope.put("type", "folder")
        chScope.put("id", "*hist")
        chScope.put("name", runBlocking { TitleTextLoader() })
        source?.also {
            // The history and favorites folders hold the view model's own lists under "array"
            // instead of id lists under "list", so later additions show up through these entries.
            chScope.put("array", it.watchedList())
        }
        grpData["*hist"] = chScope
        grpOrder.add("*hist")
        chScope = JsonObject()
        chScope.put("type", "folder")
        chScope.put("id", "*fav")
        chScope.put("name", runBlocking { SubtitleTextLoader() })
        source?.also {
            chScope.put("array", it.favorites())
        }
        grpData["*fav"] = chScope
        grpOrder.add("*fav")
        // A category that is not an object or lacks an id or name throws and is skipped.
        for (ct in groups) {
            try {
                val cgObj = ct.asObject()
                val cgId = cgObj.get("id").asString()
                val myOpt = JsonObject()
                myOpt.put("type", "folder")
                myOpt.put("list", ArrayList<String>())
                myOpt.put("id", cgId)
                myOpt.put("name", cgObj.get("name").asString())
                grpData[cgId] = myOpt
                allGroupIds.add(cgId)
                // Groups switched off in the filter map are kept out of the visible order
                if (!groupFilterMap.get(cgId).asBoolean(true)) continue
                grpOrder.add(cgId)
            } catch (ex: Exception) {}
        }
        for (i in 0 until chList.size()) {
            try {
                val chObj = chList.get(i).asObject()
                val chId = chObj.get("id").asString()
                // The number is the 1-based position in the source list, so the third stream gets
                // num 3.
                chObj.put("num", i + 1)
                chObj.put("type", "itv")
                chData[chId] = chObj
                mChIds.add(chId)
                // A channel joins every group it names, and an id with no matching group throws on
                // the null group and is ignored.
                for (cgId in chObj.get("categoryIds").asArray(JsonArray())) {
                    try {
                        (grpData[cgId.asString()]!!.get("list").value() as ArrayList<String>).add(chId)
                    } catch (ex: Exception) {}
                }
            } catch (ex: Exception) {}
        }
        val tmpIds: MutableList<String> = mutableListOf()
        // Walking only the visible groups in order, each channel is kept once at its first visible
        // group. Channels found only in hidden groups or in none are left out of "*", favorites
        // and history.
        for (cgId in grpOrder) {
            try {
                if (cgId != "*" && cgId != "*fav" && cgId != "*hist") {
                    val myArray = grpData[cgId]!!.get("list").value() as ArrayList<String>
                    for (memberId in myArray) {
                        if (!tmpIds.contains(memberId)) {
                            tmpIds.add(memberId)
                            source?.also { vm ->
                                val tmpChObj = chData[memberId]!!
                                if (vm.isFavorite(tmpChObj)) {
                                    vm.favorites().add(tmpChObj)
                                }
                                if (vm.lastWatchedAt(tmpChObj) != 0L) {
                                    vm.watchedList().add(tmpChObj)
                                }
                            }
                        }
                    }
                }
            } catch (ex: Exception) {}
        }
        mChIds.clear()
        mChIds.addAll(tmpIds)
        // Without name sorting, the order follows grpOrder and then each group's own order.
        if (sortType == "name") {
            mChIds.sortWith(Comparator { x, y ->
                compareByName(x, y)
            })
        }
        // This puts the most recently watched entries first.
        source?.also { vm -> vm.watchedList().sortWith(Comparator { x, y -> compareByPlayCount(vm, x, y) }) }
        return true
    }

    private fun compareByName(x: String, y: String): Int {
        return try {
            // String.compareTo orders by character code, so "Zeta" sorts before "alpha"; channels
            // whose data is missing compare as equal.
            chData[x]!!.get("name").asString().compareTo(chData[y]!!.get("name").asString())
        } catch (ex: Exception) {
            0
        }
    }

    private fun compareByPlayCount(vm: LiveTvViewModel, o1: JsonObject, o2: JsonObject): Int {
        return try {
            val count1 = vm.lastWatchedAt(o1)
            val count2 = vm.lastWatchedAt(o2)
            // Arguments are reversed for descending order: a value of 200 for o1 against 100 for
            // o2 gives a negative result, so o1 comes first.
            count2.compareTo(count1)
        } catch (ex: Exception) {
            0
        }
    }

    fun findReadySource(): LiveTvViewModel? {
        val addons = MenuRepository.getInstance().getAddons()
        for (key in addons.keys) {
            try {
                // Entries that are not LiveTvViewModel throw on the cast and are skipped, so the
                // first ready live source in key order wins.
                val source = addons[key]!! as LiveTvViewModel
                if (source.isReady()) {
                    return source
                }
            } catch (e: Exception) {}
        }
        return null
    }

    fun findFirstEntry(): JsonObject {
        var itemObj = JsonObject()
        try {
            // The history list is sorted most recent first, so this picks the last watched
            // channel.
            itemObj = (grpData["*hist"]!!.get("array").value() as List<JsonObject>)[0]
        } catch (ex: Exception) {}
        if (itemObj.isEmpty()) {
            try {
                // Once loaded, grpOrder[0] is "*", whose list is mChIds. If the lookup only yields
                // null, itemObj stays empty and the fallback below is not reached.
                chData[(grpData[grpOrder[0]]!!.get("list").value() as ArrayList<String>)[0]]?.let { itemObj = it }
            } catch (ex: Exception) {
                if (mChIds.size > 0) {
                    chData[mChIds[0]]?.let { itemObj = it }
                }
            }
        }
        // Before any load this is an empty object, since every lookup above throws and mChIds is
        // empty.
        return itemObj
    }

    fun loadFromDisk() {
        try {
            rawData.clear()
            val pinData = MenuRepository.getInstance().getPinData()
            // The file name comes from the pin data, giving rootPath/<fileName>.dat.
            val fileName = AppStorage.getInstance().rootPath() + "/" + pinData.get("fileName").asString() + ".dat"
            val bytes = AppStorage.getInstance().readBytes(fileName)
            // Falls back to plain text when the stored content is not encoded
            val text = try {
                ContentDecoder.getInstance().decode(bytes)
            } catch (e: Exception) {
                bytes.decodeToString()
            }
            rawData = JsonObject(text)
            groupFilterMap = rawData.get("chGroupFilterMap").asObject()
        } catch (e: Exception) {}
    }

    fun saveToDisk() {
        val pinData = MenuRepository.getInstance().getPinData()
        val fileName = AppStorage.getInstance().rootPath() + "/" + pinData.get("fileName").asString() + ".dat"
        // Writes are always encoded, while loadFromDisk also accepts plain text.
        AppStorage.getInstance().writeFile(fileName, ContentDecoder.getInstance().encode(rawData.toJsonString()))
    }

    suspend fun saveFilterMap(filterMap: JsonObject) {
        try {
            // rawData is updated first so the file written next contains the new map. Any failure
            // is swallowed, so the in-memory map may already have changed when the write fails.
            rawData.put("chGroupFilterMap", filterMap)
            groupFilterMap = filterMap
            saveToDisk()
            // With lists already loaded this skips the fetch and disk read, and just rebuilds
            // grpOrder against the new filter.
            loadChannels(false)
        } catch (e: Exception) {}
    }
}
