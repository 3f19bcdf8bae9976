/*
 * Loads a remote channel playlist and serves it as a two-level browse tree: regions as folders,
 * and channels inside each region. loadUrl fetches the playlist on an IO coroutine and rebuilds
 * the shared items list (every channel) and the data map (key "*root" holds the region folders;
 * each region key holds its channels). The state field tells readers whether that rebuild is still
 * running. fetchRecord and loadRecord start a load when needed, poll state until it leaves
 * Loading, and then read items and data. Folder entries carry a JSON url with useCollection set,
 * which makes fetchRecord pass them on to loadRecord.
 */
package app.sbox.kmp.moatv.playlist

import androidx.lifecycle.viewModelScope
import com.sbox.common.json.JsonObject
import com.sbox.common.network.HttpClient2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PlutoProvider : StreamProvider() {
    /**
     * Starts as None, becomes Loading only in loadUrl, and ends as Ready or None when a load
     * finishes; the record methods poll it to know when items and data can be read.
     */
    private var state = LoadState.None

    fun setState(it: LoadState) {
        state = it
    }

    /**
     * Returns at once; the work runs on viewModelScope, so it needs a ViewModel and is cancelled
     * with it.
     */
    fun loadUrl(url: String) {
        // Set before launching so a caller polling right after this call already sees Loading and
        // waits.
        state = LoadState.Loading
        viewModelScope.launch(Dispatchers.IO) {
            // fetch the playlist and rebuild the groups and channels
            try {
                val params = JsonObject().apply {
                    put("url", url)
                    put("useDoh", false)
                }
                val json = HttpClient2.request(params)
                val result = JsonObject(json)

                // Cleared here so a reload replaces the channel list instead of adding to it; the
                // clear happens only after the request returns and parses.
                items.clear()

                data = JsonObject()
                val rootGroups = ArrayList<JsonObject>()
                data.set("*root", rootGroups)
                val rootHeaders = JsonObject()
                // A missing headers object falls back to an empty one, so rootHeaders may stay
                // empty.
                var headers = result["headers"].asObject(JsonObject())
                headers.keys().forEach { k -> rootHeaders.put(k, headers.getString(k)) }

                // Each region is handled inside its own try, so one bad region is skipped without
                // losing the others.
                result["regions"].asObject().forEach { monkey, it ->
                    try {
                        val values = it.asObject()
                        headers = values["headers"].asObject(JsonObject())
                        // root headers first, region headers override them
                        val headerMap = HashMap<String, String>()
                        try {
                            rootHeaders.forEach { k, v ->
                                try {
                                    headerMap[k] = v.asString()
                                }
                                catch (_: Exception) {}
                            }
                        }
                        catch (_: Exception) {}
                        headers.forEach { k, v ->
                            try {
                                headerMap[k] = v.asString()
                            }
                            catch (_: Exception) {}
                        }
                        // update root groups
                        val rootGroup = JsonObject().apply {
                            set("type", "folder") // folder mode
                            set("name", values["name"].asString())
                            set("icon", values["logo"].asString(""))
                            set("addonId", getAddonId())
                            set("groupId", monkey)
                            set("url", JsonObject().apply {
                                // Opening this folder sends the JSON back with useCollection set
                                // to true. fetchRecord then routes it to loadRecord, which looks
                                // up data by this groupId.
                                put("useCollection", true)
                                put("groupId", monkey)
                            }.toJsonString())
                        }
                        rootGroups.add(rootGroup)

                        // update child group
                        val group = ArrayList<JsonObject>()
                        // Keyed by the same id the folder's url carries, so loadRecord can find
                        // this list later.
                        data.put(monkey, group)

                        values["channels"].asObject(JsonObject()).forEach { id, itt ->
                            try {
                                val value = itt.asObject()
                                val channel = JsonObject().apply {
                                    set("type", "webcast")
                                    set("useDoh", false)
                                    set("id", id)
                                    set("num", value["chno"].asInt(10000))
                                    set("name", value["name"].asString())
                                    set("group", value["group"].asString())
                                    set("plot", value["description"].asString(""))
                                    set("icon", value["logo"].asString(""))
                                    set("addonId", getAddonId())
                                    put("url", if (json.contains("{{id}}"))
                                        urlTemplate.replace("{{id}}", id)
                                    else
                                        "https://service-stitcher.clusters.pluto.tv/stitch/hls/channel/$id/master.m3u8?advertisingId=&appName=web&appVersion=9.1.2&deviceDNT=0&deviceId=5cd59361-1aac-4a9d-aeca-99446190aea3&deviceMake=Chrome&deviceModel=web&deviceType=web&deviceVersion=126.0.0&sid=fe0bb267-7f5b-4e24-8e13-85e581160cd3&userId=&serverSideAds=true")
                                    set("isHls", true)
                                    set("headers", headerMap)
                                }
                                // Each channel goes into both the flat list used for "*home" and
                                // its region's list, so both views point to the same object.
                                items.add(channel)
                                group.add(channel)
                            }
                            catch (_: Exception) {}
                        }
                    }
                    catch (_: Exception) {}
                }
            }
            catch (_: Exception) {
                setState(LoadState.None)
            }
            // Runs after the try as well as after the catch, so the final state depends only on
            // whether any channel was added, not on whether an error was thrown.
            setState(if (items.isNotEmpty()) LoadState.Ready else LoadState.None)
        }
    }

    /**
     * Returns {list: [...]}; if the lookup fails, the list stays empty rather than an error being
     * thrown.
     */
    override suspend fun fetchRecord(json: String): JsonObject {
        val key = JsonObject(json)
        // Records with useCollection, and empty input, are folder requests and are served by the
        // grouped view in loadRecord.
        if (json.isEmpty() || key["useCollection"].asBoolean(false)) {
            return loadRecord(json)
        }

        val result = JsonObject()

        val groupId = try {
            // If the key is missing or not a string, groupId becomes "", which will not match any
            // entry in data.
            key["groupId"].asString("").lowercase()
        }
        catch (e: Exception) {
            ""
        }

        // "*home" always forces a new load, so opening the home view refreshes the playlist; other
        // ids load only when nothing has been loaded yet.
        if (state == LoadState.None || groupId.equals("*home", true)) {
            loadUrl(url)
        }

        var retry = 0
        // Polls every 100 ms, up to 300 times, so about 30 s at most; after that it reads whatever
        // data holds at that moment.
        while (state == LoadState.Loading && retry < 300) {
            // wait up to 30 s for the playlist to load
            delay(100)
            retry++
        }

        val list = ArrayList<JsonObject>()
        result.set("list", list)

        try {
            // For "*home" the result gets the full flat items list in place of the empty one.
            if (groupId == "*home") {
                // all channels
                result.set("list", items)
            }
            else {
                list.addAll(data[groupId].value() as ArrayList<JsonObject>)
            }
        } catch (_: Exception) {}


        return result
    }

    /**
     * Builds the folder view: for "*root" it returns the region folders under genres; for a region
     * id it returns that region's channels, grouped into folders by their group field, under list.
     */
    override suspend fun loadRecord(json: String): JsonObject {
        val result = JsonObject()

        // Unlike fetchRecord, this starts a load only from None and never forces a refresh.
        if (state == LoadState.None) {
            loadUrl(url)
        }

        var retry = 0
        while (state == LoadState.Loading && retry < 300) {
            // wait up to 30 s for the playlist to load
            delay(100)
            retry++
        }

        val groups = ArrayList<JsonObject>()
        try {
            val params = JsonObject(json)

            // Falls back to "*root" when no groupId is given, so empty or id-less input gives the
            // top-level region list.
            val groupId = params["groupId"].asString("*root").lowercase()
            // If the key is absent, this cast throws and the outer catch leaves result empty.
            val group = data[groupId].value() as ArrayList<JsonObject>
            if (groupId == "*root") {
                // group level
                try {
                    groups += group
                    result.set("genres", groups)
                } catch (e: Exception) {
                    io.github.aakira.napier.Napier.e("", e, "")
                }
            }
            else {
                // channel level
                val knownGroups = HashMap<String, JsonObject>()
                // Folders are built in order of first appearance; for example, channels in the
                // groups News, Movies, News give two folders: News with the first and third
                // channels, and Movies with the second.
                group.forEach {
                    try {
                        val groupName = it["group"].asString()
                        val groupData = if (knownGroups.containsKey(groupName))
                            knownGroups[groupName]!!
                        else {
                            // create the folder for this group
                            val subGroup = JsonObject().apply {
                                set("type", "folder")
                                set("name", groupName)
                                set("list", "folder")
                                put("type", "folder")
                                put("name", groupName)
                                put("list", ArrayList<JsonObject>())
                            }
                            knownGroups[groupName] = subGroup
                            groups.add(subGroup)
                            subGroup
                        }
                        // The list stored under "list" keeps its identity, so adding to it here
                        // fills the folder already placed in groups.
                        groupData["list"].value().let { list ->
                            list as ArrayList<JsonObject>
                            list.add(it)
                        }
                    } catch (e: Exception) {
                        io.github.aakira.napier.Napier.e("", e, "")
                    }
                }
                result.set("list", groups)
            }
        } catch (e: Exception) {
            io.github.aakira.napier.Napier.e("", e, "")
        }

        return result
    }
}
