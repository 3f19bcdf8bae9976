/*
 * Fetches a JSON playlist over HTTP, turns each region into a folder entry and each channel into a
 * playable webcast entry, and serves them as grouped records. loadPlaylist parses on the IO
 * dispatcher and fills the shared items list and the data object. data holds a "*root" list of
 * region folders plus one channel list per lowercased region id. It moves state from Loading to
 * Ready or None. fetchRecord and loadRecord start a load when needed, poll state every 100 ms for
 * up to 300 tries, then read from data.
 */
package app.sbox.kmp.moatv.playlist

import androidx.lifecycle.viewModelScope
import com.sbox.common.json.JsonElement
import com.sbox.common.json.JsonObject
import com.sbox.common.network.HttpClient2
import io.github.aakira.napier.Napier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SamsungProvider : StreamProvider() {

    /**
     * Shared between the loading coroutine and the polling loops; Loading means a load is running,
     * and Ready means at least one channel is in items.
     */
    var state = LoadState.None

    /**
     * Returns at once because the work runs in viewModelScope, so callers must watch state to know
     * when data and items are filled.
     */
    fun loadPlaylist(url: String) {
        state = LoadState.Loading
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val m = JsonObject().apply {
                    set("url", url)
                    set("useDoh", false)
                }
                val response = HttpClient2.request(m)
                val pl = JsonObject(response) // we got a response from the playlist url
                // Both collections are reset before parsing, so a successful reload replaces the
                // earlier results rather than appending to them.
                items.clear()
                data = JsonObject()
                val root = ArrayList<JsonObject>()
                this@SamsungProvider.data.put("*root", root)
                val commonHeaders = JsonObject()
                // A playlist without headers falls back to an empty object, and each value is
                // copied as a string into commonHeaders.
                val tmpCh = pl.get("headers").asObject(JsonObject())
                tmpCh.keys().forEach { ch ->
                    commonHeaders.set(ch, tmpCh.getString(ch))
                }
                pl.get("regions").asObject().forEach { groupId, groupData ->
                    pl.addGroup(root, commonHeaders, response, groupId, groupData)
                }
            } catch (e: Exception) {
                state = LoadState.None
            }
            // This runs after the catch as well, so the final state depends only on items; if the
            // request throws before items.clear(), the earlier channels remain and state returns
            // to Ready.
            state = if (items.isNotEmpty()) {
                LoadState.Ready
            } else LoadState.None
        }
    }

    /**
     * An empty string or useCollection true is handed to loadRecord; otherwise "*home" returns
     * every channel, and any other group returns its channel list under "list".
     */
    override suspend fun fetchRecord(json: String): JsonObject {
        val j  = JsonObject(json)
        if (json.isEmpty() || j.get("useCollection").asBoolean(false)) return loadRecord(json)
        val record = JsonObject()
        var i = 0

        // A missing or unreadable groupId becomes "", which matches no stored group.
        val selectedGroup = try { j.get("groupId").asString("").lowercase()
        } catch (e: Exception) { ""
        }
        // "*home" always triggers a fresh load, while other groups load only when nothing has
        // loaded yet.
        if (state == LoadState.None || selectedGroup.equals("*home", true))
            loadPlaylist(url)
        // wait up to 30 seconds for the playlist to finish loading
        while (state == LoadState.Loading && i < 300) {
            delay(100)
            i++
        }
        val playlist = ArrayList<JsonObject>()
        // Set up front so the record still carries an empty list if the group lookup throws.
        record.put("list", playlist)
        try {
            if (selectedGroup == "*home") {
                // Places items itself in the record, not a copy.
                record.put("list", items)
            } else {
                playlist.addAll(data.get(selectedGroup).valueAs<ArrayList<JsonObject>>())
            }
        } catch (e: Exception) { }
        return record
    }

    /**
     * The default "*root" returns the region folders under "genres"; any other group returns its
     * channels bucketed by their "group" field into folder entries under "list".
     */
    override suspend fun loadRecord(json: String): JsonObject {
        val record = JsonObject()
        if (state == LoadState.None)
            loadPlaylist(url)
        var i = 0
        // wait up to 30 seconds for the playlist to finish loading
        while (state == LoadState.Loading && i < 300) {
            delay(100)
            i++
        }
        val playlist = ArrayList<JsonObject>()
        try {
            val selectedGroup = JsonObject(json).get("groupId").asString(defaultValue = "*root").lowercase()
            val playlistTmp = data.get(selectedGroup).valueAs<ArrayList<JsonObject>>()
            if (selectedGroup == "*root") {
                try {
                    playlist.addAll(playlistTmp)
                    record.put("genres",playlist)
                } catch (e: Exception) {
                    Napier.e("", e, "")
                }
            } else {
                // Keyed by group name, so channels with groups A, B, A produce folder A holding 2
                // items and folder B holding 1, in order of first appearance.
                val countries = HashMap<String, JsonObject>()
                playlistTmp.forEach { item ->
                    try {
                        val group = item.get("group").asString()
                        val country =
                            if (countries.containsKey(group)) countries[group]!!
                            else {
                                val bun = JsonObject()
                                bun.put("type", "folder")
                                bun.put("name", group)
                                bun.put("list", "folder")
                                bun.set("type", "folder")
                                bun.set("name", group)
                                bun.set("list", ArrayList<JsonObject>())
                                countries.put(group, bun)
                                playlist.add(bun)
                                bun
                            }
                        country.get("list").valueAs<java.util.ArrayList<JsonObject>>().add(item)
                    } catch (e: Exception) {
                        Napier.e("", e, "")
                    }
                }
                record.put("list", playlist)
            }
        } catch (e: Exception) {
            Napier.e("", e, "")
        }
        return record
    }

    /**
     * Builds a folder whose url is a JSON string with groupId and useCollection true, so opening
     * it sends fetchRecord to loadRecord for this group.
     */
    private fun JsonObject.addGroup(root: ArrayList<JsonObject>,accumulator: JsonObject, response: String, groupId: String, q: JsonElement) {
        try {
            val g = q.asObject()
            val tmpCh = g.get("headers").asObject(JsonObject())
            val headers = HashMap<String, String>()
            // add all headers from the playlist root to group
            try { accumulator.forEach { s, q -> putHeader(headers, s, q) } } catch (e: Exception) { }
            // add all headers from group
            tmpCh.forEach { s, q -> putParam(headers, s, q) }
            val path = JsonObject().apply {
                put("type", "folder")
                put("name", g.get("name").asString())
                put("icon", g.get("logo").asString(""))
                put("addonId", getAddonId())
                put("groupId", groupId)

                val params = JsonObject()
                params.set("groupId", groupId)
                params.set("useCollection", true)
                put("url", params.toJsonString())
            }
            root.add(path)
            val list = ArrayList<JsonObject>()
            // Stored under the lowercased id to match the lowercased lookups in fetchRecord and
            // loadRecord.
            data.set(groupId.lowercase(), list)
            g.get("channels").asObject(JsonObject()).forEach { s, q ->
                addChannel(list,response,headers,s,q)
            }
        } catch (e: Exception) {}
    }

    /**
     * A channel that fails to parse is skipped alone; a channel without chno gets num 10000.
     */
    private fun JsonObject.addChannel(list: ArrayList<JsonObject>,response: String, headers: HashMap<String, String>, id: String, q: JsonElement) {
        try {
            val channel = q.asObject()
            val bun = JsonObject().apply {
                put("type", "webcast")
                put("useDoh", false)
                put("id", id)
                put("num", channel.get("chno").asInt(10000))
                put("name", channel.get("name").asString())
                put("group", channel.get("group").asString())
                put("plot", channel.get("description").asString(""))
                put("icon", channel.get("logo").asString(""))
                put("addonId", getAddonId())
                // If the raw response text contains "{{id}}", the url comes from urlTemplate with
                // that placeholder replaced by the channel id; otherwise a fixed address with the
                // id appended is used.
                put("url", if (response.contains("{{id}}")) urlTemplate.replace("{{id}}",id) else "https://jmp2.uk/stvp-$id")
                put("isHls",true)
                // One headers map is shared by every channel of the group.
                put("headers", headers)
            }
            items.add(bun)
            list.add(bun)
        } catch (e: Exception) { }
    }

    /**
     * A value that cannot be read as a string is left out of the map.
     */
    private fun putHeader(h: HashMap<String, String>, s: String, q: JsonElement) {
        try {
            h[s] = q.asString()
        } catch (e: Exception) { }
    }

    private fun putParam(h: HashMap<String, String>, s: String, q: JsonElement) {
        try {
            h[s] = q.asString()
        } catch (e: Exception) { }
    }

}
