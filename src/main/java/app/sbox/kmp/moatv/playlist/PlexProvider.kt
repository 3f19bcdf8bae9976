/*
 * Serves a channel catalogue, fetched from one JSON document, as browsable records. load fetches
 * the document in the background. It fills the inherited items list with the channel entries, and
 * fills data with a folder list under "*root" plus one channel list per region, while state tracks
 * progress. fetchRecord and loadRecord start load when nothing is loaded. They then poll state
 * until it leaves Loading, and read items or data by the record's groupId.
 */
package app.sbox.kmp.moatv.playlist

import androidx.lifecycle.viewModelScope
import com.sbox.common.network.HttpClient2
import com.sbox.common.json.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PlexProvider : StreamProvider() {
    /**
     * Shared with the load coroutine: None means not loaded or failed, load sets Loading before
     * launching, and Ready means at least one channel was built.
     */
    var state = LoadState.None

    override suspend fun fetchRecord(item: String): JsonObject {
        val record = JsonObject(item)
        // Records flagged useCollection are the region folders built by load, so loadRecord serves
        // them.
        if (item.isEmpty() || record.get("useCollection").asBoolean(false)) {
            return loadRecord(item)
        }

        val ret = JsonObject()
        var group = ""
        try {
            // The group is lowercased, and a missing or unreadable groupId leaves it empty.
            group = record.get("groupId").asString("").lowercase()
        } catch (ex: Exception) {
        }

        // The *home group forces a fresh fetch on every call. Other groups load only when nothing
        // has been fetched yet or the last load ended in None.
        if (state == LoadState.None || group.equals("*home", true)) load(url)

        // Wait up to 30 seconds for the channel list to finish loading.
        var wait = 0
        // After the cap, or once a load has failed, execution continues and reads whatever data
        // currently holds.
        while (state == LoadState.Loading && wait < 300) {
            wait++
            delay(100)
        }

        val arr = mutableListOf<Any>()
        // The list defaults to empty, so an unknown group or a failed lookup still returns a list
        // key.
        ret.set("list", arr)

        try {
            if (group == "*home") {
                // Home answers with the flat items list of channels across all regions.
                ret.set("list", items)
            } else {
                // For example, a record with groupId "us" reads data["us"], the channel list
                // filled for that region.
                val list = data.get(group).valueAs<ArrayList<Any>>()
                arr.addAll(list)
            }
        } catch (ex: Exception) {

        }

        return ret
    }

    /**
     * Answers the root record with the region folders under genres. Any other group gets its
     * channel list with a grid view type. Failures are logged and yield a partly filled or empty
     * object.
     */
    override suspend fun loadRecord(item: String): JsonObject {
        val ret = JsonObject()
        // Unlike fetchRecord, this never forces a reload.
        if (state == LoadState.None) load(url)
        // Wait up to 30 seconds for the channel list to finish loading.
        var wait = 0
        while (state == LoadState.Loading && wait < 300) {
            wait++
            delay(100)
        }

        val list = mutableListOf<Any>()

        try {
            val record = JsonObject(item)
            // A record without groupId falls back to the root folder list.
            val group = record.get("groupId").asString("*root").lowercase()
            val d2 = data.get(group)
            val arr = d2.valueAs<ArrayList<Any>>()

            if (group == "*root") {
                try {
                    list.addAll(arr)
                    ret.set("genres", list)
                } catch (ex: Exception) {
                    io.github.aakira.napier.Napier.e("", ex, "")
                }
            } else {
                list.addAll(arr)
                ret.set("list", list)
                ret.set("viewType", "grid")
            }
        } catch (ex: Exception) {
            io.github.aakira.napier.Napier.e("", ex, "")
        }
        return ret
    }

    /**
     * Returns right after marking Loading, because the fetch runs on the IO dispatcher in
     * viewModelScope. Callers must poll state to know when items and data are filled.
     */
    fun load(url: String) {
        state = LoadState.Loading

        viewModelScope.launch(Dispatchers.IO) {
            try {
                val option = JsonObject()
                option.put("url", url)
                option.put("useDoh", false)
                val json = HttpClient2.request(option)
                val obj = JsonObject(json)

                // Previous results are dropped only after the request and parse succeed, so a
                // fetch that fails earlier leaves the old items in place.
                items.clear()
                data = JsonObject()

                val dRoot = mutableListOf<Any>()
                data.set("*root", dRoot)

                // Global headers, defaulting to empty, which each region starts from.
                val obj2 = obj.get("headers").asObject(JsonObject())
                val obj3 = HashMap<String, JsonObject>()

                // One folder per region, each with its own headers merged over the global ones.
                obj.get("regions").asObject().forEach { key, value ->
                    try {
                        val obj5 = value.asObject()
                        val headers = obj5.get("headers").asObject(JsonObject())
                        // Parsing the JSON text again gives each region its own copy, so region
                        // overrides do not leak into the global headers or other regions.
                        val headers2 = JsonObject(obj2.toJsonString())
                        headers.forEach { k, v ->
                            try {
                                // Header values that cannot be read as strings are skipped.
                                headers2.set(k, v.asString())
                            } catch (ex: Exception) {
                            }
                        }

                        obj3.put(key, headers2)


                        val obj6 = JsonObject()
                        obj6.put("type", "folder")
                        obj6.put("viewType", "grid")
                        obj6.put("name", obj5.get("name").asString())
                        obj6.put("icon", obj5.get("logo").asString(""))
                        obj6.put("addonId", this@PlexProvider.getAddonId())

                        obj6.put("groupId", key)
                        // The folder's url carries a JSON record with useCollection set, so
                        // opening it routes fetchRecord to loadRecord for this region.
                        val obj7 = JsonObject()
                        obj7.put("groupId", key)
                        obj7.put("useCollection", true)
                        obj6.put("url", obj7.toJsonString())

                        dRoot.add(obj6)

                        // Empty channel list for this region, filled by the channel pass below.
                        data.put(key, mutableListOf<Any>())
                    } catch (ex: Exception) {

                    }
                }


                var num = 0
                obj.get("channels").asObject(JsonObject()).forEach { key, value ->
                    try {
                        val obj5 = value.asObject()
                        // Only a channel's first listed region decides its folder and headers.
                        val reg = obj5.get("regions").get(0).asString().lowercase()
                        val obj6 = JsonObject()

                        obj6.put("type", "webcast")
                        obj6.put("useDoh", false)
                        obj6.put("id", key)
                        // num is a running 1-based position across all channels that got this far.
                        num++
                        obj6.put("num", num)
                        obj6.put("name", obj5.get("name").asString())
                        obj6.put("icon", obj5.get("logo").asString(""))
                        // Checks the raw response text. If it contains the {{id}} placeholder,
                        // urlTemplate is used with the channel key substituted; otherwise the url
                        // is a fixed HLS address built from the key.
                        obj6.put("url", if (json.contains("{{id}}")) urlTemplate.replace("{{id}}", key) else "https://jmp2.uk/plex-$key.m3u8")
                        obj6.put("isHls", true)

                        val headers = HashMap<String, Any?>()
                        try {
                            // A channel whose region has no merged headers throws here and keeps
                            // an empty header map.
                            val headers2 = obj3[reg]!!
                            headers2.forEach { k, v ->
                                try {
                                    headers.put(k, v.asString())
                                } catch (ex: Exception) {
                                }
                            }
                        } catch (ex: Exception) {

                        }
                        obj6.put("headers", headers)
                        obj6.put("addonId", this@PlexProvider.getAddonId())
                        // Channels join items before their region list. A channel whose region
                        // folder is missing still appears under home, while the lookup below
                        // throws and is logged.
                        items.add(obj6)

                        var arr = data.get(reg).valueAs<ArrayList<Any>>()
                        arr.add(obj6)

                    } catch (ex: Exception) {
                        io.github.aakira.napier.Napier.e("", ex, "")
                    }
                }

            } catch (ex: Exception) {
                state = LoadState.None
            }

            // This runs after both success and failure, so the final state depends only on whether
            // items holds entries. An exception before items was cleared leaves the old channels
            // and Ready.
            state = if (items.count() > 0) LoadState.Ready else LoadState.None
        }
    }
}
