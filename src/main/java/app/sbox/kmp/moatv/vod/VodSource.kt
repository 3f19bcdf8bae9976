/*
 * Serves a movie catalog from category and movie lists cached on disk, plus details and
 * recommendations fetched over the network. reset launches a background sync on the IO dispatcher
 * and sets ready once the sync returns; loadRecord and fetchRecord poll that flag before reading
 * any file. loadRecord turns the category list into folder entries whose url holds a small JSON
 * object with the category id, and fetchRecord reads the matching per-category file, then tags and
 * sorts its entries. loadHome and loadRelated reuse fetchRecord with the fixed ids "latest" and
 * "all".
 */
package app.sbox.kmp.moatv.vod

import androidx.lifecycle.viewModelScope
import app.sbox.kmp.moatv.api.ApiBase
import app.sbox.kmp.moatv.api.XtreamApi
import app.sbox.kmp.moatv.channels.MenuRepository
import com.sbox.common.json.JsonArray
import com.sbox.common.json.JsonObject
import com.sbox.common.network.HttpClient2
import com.sbox.common.utils.AppStorage
import com.sbox.common.utils.ContentDecoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.all_categories
import org.jetbrains.compose.resources.getString

class VodSource(rootPath: String, settings: JsonObject) : VodRepository() {
    // 后台同步完成前为 false，读取数据的方法会等待它变为 true
    private var ready = false

    /**
     * Creates <root>/<profile> if needed and returns "<root>/<profile>/xtMovie", the same stem
     * used by the xtMovieCate.dat and xtMovie_<id>.dat files read below.
     */
    override fun getDataPrefix(): String {
        val path = AppStorage.getInstance().rootPath() + "/" + getProfileName()
        AppStorage.getInstance().makeDirs(path)
        return "$path/" + "xtMovie"
    }

    /**
     * The profile name is set from rootPath before loadLocalData runs, and every cache path in
     * this class is built from that name.
     */
    init {
        setAddonId(rootPath)
        setProfileName(rootPath)
        setSettings(settings)

        loadLocalData()
    }

    /**
     * Does nothing when already unlocked. Otherwise readers are held back from this point until
     * syncMovies returns; if it throws, ready stays false and readers give up only after their
     * timeout.
     */
    override fun reset() {
        if (this.isUnlocked()) return

        this.ready = false
        viewModelScope.launch(Dispatchers.IO) {
            this@VodSource.syncMovies()
            this@VodSource.ready = true
        }
    }

    /**
     * Lets other code open or close the gate that loadRecord and fetchRecord poll.
     */
    fun setReady(value: Boolean) {
        ready = value
    }

    // Writes the movie caches that loadRecord and fetchRecord read.
    private suspend fun syncMovies() = MovieSync(this).launchIn(viewModelScope)

    override suspend fun loadRecord(criteria: String): JsonObject {
        val movie = JsonObject()

        // Polls every 100 ms for at most 6000 rounds, so a reader waits about 600 seconds before
        // returning the empty object.
        var count = 0
        while (!ready) {
            count++
            if (count > 6000) {
                return movie
            }
            delay(100)
        }

        try {
            val channelPath = AppStorage.getInstance().rootPath() + "/" + getProfileName() + "/xtMovieCate.dat"
            val tmpCached3 = AppStorage.getInstance().readBytes(channelPath)
            // The file may be encoded; when ContentDecoder fails, the raw bytes are read as UTF-8
            // text.
            val tmpCached = try { ContentDecoder.getInstance().decode(tmpCached3) } catch (e: Exception) { tmpCached3.decodeToString() }

            val categories = JsonArray(tmpCached)
            val genres = ArrayList<JsonObject>()
            // Entries that are not objects or have no "id" are skipped. A category with id "12"
            // gets url {"id":"12"}, which fetchRecord turns into a read of xtMovie_12.dat.
            categories.forEach { obj ->
                try {
                    val classify = obj.asObject()
                    val objId = classify.get("id").asString()

                    classify.put("type", "folder")
                    classify.put("viewType", "grid")
                    classify.put("addonId", getAddonId())

                    val classifyObj = JsonObject()
                    classifyObj.set("id", objId)
                    classify.put("url", classifyObj.toJsonString())

                    genres.add(classify)
                } catch (e: Exception) {}
            }

            // 仅一个分类时直接返回该分类内容；多于 1 个分类时在最前面加一个汇总所有分类的入口。
            return if (genres.size > 1) {
                val allGenres = ArrayList<JsonObject>()
                val latestObjGenre = JsonObject()
                latestObjGenre.put("type", "folder")
                latestObjGenre.put("name", getString(Res.string.all_categories))
                latestObjGenre.put("addonId", getAddonId())
                latestObjGenre.put("collections", genres)
                allGenres.add(latestObjGenre)
                allGenres.addAll(genres)
                movie.put("genres", allGenres)
                movie
            } else {
                // With zero categories genres[0] throws, and the outer catch leads to the empty
                // object being returned.
                val urlObj = genres[0].get("url")
                val url = urlObj.asString("")
                // A failure while loading the single category also yields the empty object.
                try { fetchRecord(url) } catch (  e: Exception) { movie }
            }

        } catch (e: Exception) {}

        return movie
    }

    /**
     * An empty criteria string falls back to the category listing. Criteria that is not JSON
     * leaves urlObj empty, so the file read or parse fails and the result has an empty list.
     */
    override suspend fun fetchRecord(criteria: String): JsonObject {
        if (criteria.isEmpty())
            return this.loadRecord(criteria)
        val movie = JsonObject()
        val resList = ArrayList<JsonObject>()
        movie.put("list", resList)
        movie.put("viewType", "grid")
        movie.put("cardType", "poster")

        var urlObj = JsonObject()
        try {
            urlObj = JsonObject(criteria)
        } catch (e: Exception) {}

        // Same 600-second wait as loadRecord; on timeout the shell with an empty list is returned.
        var count = 0
        while (!ready) {
            count++
            if (count > 6000) {
                return movie
            }
            delay(100)
        }

        var tmpCached = ""
        try {
            // Each category has its own cache file, xtMovie_<id>.dat. loadHome reads the
            // "latest" id and loadRelated reads the "all" id.
            val channelPath = AppStorage.getInstance().rootPath() + "/" + getProfileName() + "/xtMovie_" + urlObj.getString("id") + ".dat"
            val tmpCached3 = AppStorage.getInstance().readBytes(channelPath)
            tmpCached = try { ContentDecoder.getInstance().decode(tmpCached3) } catch (e: Exception) { tmpCached3.decodeToString() }
        } catch (e: Exception) {}

        val jsonArray = try {
            JsonArray(tmpCached)
        } catch (e: Exception) {
            JsonArray()
        }

        // Each kept entry is marked "vod" and tagged with this source's addonId; entries that are
        // not objects are dropped.
        jsonArray.forEach { obj ->
            try {
                val data = obj.asObject()
                data.put("type", "vod")
                data.put("addonId", getAddonId())

                resList.add(data)
            } catch (e: Exception) {}
        }

        // Newest first. An entry without a numeric "added" counts as 0 and sorts last.
        resList.sortWith(compareByAdded)
        return movie
    }

    /**
     * Home shows the "latest" category, already sorted newest first by fetchRecord.
     */
    override suspend fun loadHome(criteria: String): JsonObject {
        val histUrlObj = JsonObject()
        histUrlObj.set("id", "latest")
        return this.fetchRecord(histUrlObj.toJsonString())
    }

    override suspend fun resolvePlayUrl(data: JsonObject): JsonObject {
        return super.resolvePlayUrl(data)
    }

    override fun isValid(data: JsonObject): Boolean {
        return true
    }

    override fun canSave(data: JsonObject): Boolean {
        return true
    }

    /**
     * Follows the home setting showVodHistory, defaulting to true when it is absent.
     */
    override fun keepsHistory(data: JsonObject): Boolean {
        return MenuRepository.getInstance().getHomeInfo().get("showVodHistory").asBoolean(true)
    }

    override fun keepsPlayData(data: JsonObject): Boolean {
        return true
    }

    /**
     * Asks the Xtream client registered as "nxt" for get_vod_info with the entry's id and maps the
     * returned "info" object into mediaInfo. A missing client, a bad response or an empty info
     * each return an empty object.
     */
    override suspend fun loadDetails(data: JsonObject): JsonObject {
        val metaData = JsonObject()

        try {
            val proto = MenuRepository.getInstance().apiClients["nxt"]!! as XtreamApi
            val bodyObj = JsonObject()
            bodyObj.put("action", "get_vod_info")
            bodyObj.put("vod_id", data.get("id").asString())
            val resText = proto.requestPlaylistUrl(bodyObj, getSettings(), this.hasHighSecurity())

            val pInfoWrapper = JsonObject(resText)
            val pInfo = pInfoWrapper.get("info").asObject()
            if (pInfo.isEmpty())
                return metaData

            val mediaInfo = mapVideoInfo(pInfo)
            metaData.put("mediaInfo", mediaInfo)
        } catch (e: Exception) {}
        return metaData
    }

    override suspend fun verifyRecord(data: JsonObject): Boolean {
        return true
    }

    /**
     * Recommendations come from the TMDB recommendations endpoint for the entry's tmdbId and are
     * then intersected with local movies. Without a tmdbId the list stays empty.
     */
    override suspend fun loadRelated(data: JsonObject): JsonObject {
        val finalRes = JsonObject()
        val finalList = ArrayList<JsonObject>()
        finalRes.put("list", finalList)

        val tmdbId = data.get("tmdbId").asString("")
        if (tmdbId.isEmpty())
            return finalRes

        try {
            val headers3 = HashMap<String, Any>()
            headers3["User-Agent"] = ApiBase().getUserAgent()
            headers3["Accept-Encoding"] = "gzip, deflate"

            val reqObj = JsonObject()
            reqObj.put("useDoh", true)
            reqObj.put("headers", headers3)

            val outputSet = HashMap<String, Boolean>()

            var page = 1
            while (true) {
                // Example: with total_pages 3, pages 1 and 2 raise page to 2 and 3, and after page
                // 3 it becomes 4, which ends the paging.
                reqObj.put("url", "https://api.themoviedb.org/3/movie/$tmdbId/recommendations?api_key=${MenuRepository.getInstance().getTmdbApiKey()}&page=$page")

                val resText = HttpClient2.get(reqObj)
                val resObj = JsonObject(resText)
                // The next page number comes from the response. The loop ends once the incremented
                // page passes total_pages.
                page = resObj.get("page").asInt()
                val total = resObj.get("total_pages").asInt()
                val results = resObj.get("results").asArray()
                results.forEach { obj ->
                    try {
                        val objVal = obj.asObject()
                        // Ids are stored as strings, so a numeric TMDB id 550 matches a local
                        // tmdbId of "550".
                        val objId = try { objVal.get("id").asString() } catch (e: Exception) { objVal.get("id").asInt().toString() }
                        outputSet[objId] = true
                    } catch (e: Exception) {}
                }

                page++
                if (page > total) {
                    // When there are no recommendations, the empty list is returned without
                    // reading the local cache.
                    if (outputSet.isEmpty()) return finalRes

                    val histUrlObj = JsonObject()
                    histUrlObj.set("id", "all")

                    // Local movies from the "all" category are kept, in fetchRecord's newest-first
                    // order, only when their tmdbId was among the recommendations.
                    val res3 = this.fetchRecord(histUrlObj.toJsonString())
                    @Suppress("UNCHECKED_CAST")
                    val records = res3.get("list").value() as ArrayList<JsonObject>
                    records.forEach { obj ->
                        try {
                            val tmdbIdx = obj.get("tmdbId").asString("")
                            if (outputSet.containsKey(tmdbIdx))
                                finalList.add(obj)
                        } catch (e: Exception) {}
                    }

                    return finalRes
                }
            }
        } catch (e: Exception) {}

        // A network or parse failure during paging ends here with an empty list.
        return finalRes
    }

    companion object {
        /**
         * Orders by "added" parsed as a Long, descending; for example "300", "200" and "x" come
         * out as 300, 200, then the unparseable one counted as 0.
         */
        private val compareByAdded = compareBy<JsonObject> {
            it.get("added").asString("0").toLongOrNull() ?: 0L
        }.reversed()
    }

}
