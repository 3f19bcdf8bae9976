/*
 * Downloads the series catalogue for the current profile and saves it as encoded files in a
 * per-profile directory. In the same pass it rebuilds the repository's favorites and watched
 * lists. launchIn first fetches categories and creates a bucket for each id. It then fetches all
 * series, requested by last modified with the newest first, and sorts them into the buckets, the
 * latest list, favorites and watched, each tagged "series". Once the files are written it calls
 * setLoaded(true) on the main thread. If an exception occurs that no inner step catches, the sync
 * ends and setLoaded is not called.
 */
package app.sbox.kmp.moatv.vod

import com.sbox.common.json.JsonArray
import com.sbox.common.json.JsonObject
import com.sbox.common.json.JsonObjectCopier
import com.sbox.common.utils.AppStorage
import com.sbox.common.utils.ContentDecoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * SeriesSync — Handles full series data synchronization and storage.
 */
class SeriesSync(private val repo: XtreamSeriesViewModel) {

    suspend fun launchIn(scope: CoroutineScope) {
        try {
            val serverKey = repo.getProfileName()
            val rootDir = AppStorage.getInstance().rootPath()
            val targetDir = "$rootDir/$serverKey"
            
            // Ensure target directory exists
            AppStorage.getInstance().makeDirs(targetDir)

            var categoriesPath = "$targetDir/xtSeriesCate.dat"

            // Fetch and process Categories
            val catsRes = repo.getCategories("get_series_categories")
            val catsList = catsRes["list"].asArray()

            val categories = JsonObject()
            val latest = mutableListOf<JsonObject>()

            // Initialize category buckets
            catsList.forEach {
                try {
                    val id = it["id"].asString()
                    // Buckets are keyed by category id. An entry whose id cannot be read gets no
                    // bucket and is skipped.
                    categories.set(id, ArrayList<JsonObject>())
                } catch (e: Exception) {
                }
            }

            // Persist raw categories
            AppStorage.getInstance().writeFile(categoriesPath, ContentDecoder.getInstance().encode(catsList.toJsonString()))

            // Fetch and process Streams, newest first
            val streamsRes = repo.getContents("get_series", sort = "last_modified", order = "desc")
            val streamsAll = streamsRes["list"].asArray()

            repo.favorites().clear()
            // Both lists are emptied before the loop, so they end up holding only series from this
            // fetch.
            repo.watchedList().clear()

            // A series that throws is skipped from that point on. Whatever was already added for
            // it stays.
            streamsAll.forEach { p0 ->
                try {
                    val item = p0.asObject()
                    val catIds = item["categoryIds"].asArray(JsonArray())

                    // The check happens before the add, so at most 101 series are kept: the first
                    // ones in the requested order, most recently modified first.
                    if (latest.size < 101) latest.add(item)

                    // A category id missing from the category list gets no bucket; the series
                    // still counts for favorites and watched.
                    catIds.forEach { catObj ->
                        val catId = catObj.asString()
                        // An id with no bucket gives null, and the safe call skips it.
                        val catList = categories[catId].valueAs<ArrayList<JsonObject>?>()
                        catList?.add(item)
                    }

                    if (repo.isFavorite(item)) {
                        repo.favorites().add(JsonObject(item.toMap()).apply { put("type", "series") })
                    }
                    // A last-watched time of 0 means the series has never been watched.
                    if (repo.lastWatchedAt(item)!=0L) {
                        repo.watchedList().add(JsonObject(item.toMap()).apply { put("type", "series") })
                    }
                } catch (e: Exception) {
                }
            }

            // Most recently watched first
            repo.watchedList().sortWith { first, second ->
                try {
                    val ts1 = repo.lastWatchedAt(first)
                    val ts2 = repo.lastWatchedAt(second)
                    // The reverse comparison sorts from newest to oldest. A series watched at 300
                    // comes before one watched at 100. If reading a timestamp throws, the pair is
                    // treated as equal.
                    ts2.compareTo(ts1) 
                } catch(e:Exception) { 0 }
            }

            // Persist series catalogue files
            AppStorage.getInstance().writeFile(
                "$targetDir/xtSeries_all.dat",
                ContentDecoder.getInstance().encode(streamsAll.toJsonString())
            )
            AppStorage.getInstance().writeFile(
                "$targetDir/xtSeries_latest.dat",
                ContentDecoder.getInstance().encode(JsonObjectCopier.listToJson(latest))
            )

            // Persist per-category files
            categories.forEach { key, value ->
                if (!isFileNamePart(key)) return@forEach
                val list = value.valueAs<ArrayList<JsonObject>>()
                AppStorage.getInstance().writeFile(
                    "$targetDir/xtSeries_$key.dat",
                    ContentDecoder.getInstance().encode(JsonObjectCopier.listToJson(list))
                )
            }
            // setLoaded runs on the main thread, and only after every file write has finished.
            scope.launch(Dispatchers.Main) {
                repo.setLoaded(true)
            }
            
        } catch (e: Exception) {
        }
    }

    /**
     * A key is rejected if it contains '/', '\\' or NUL, so no file is written for a bucket keyed
     * "x/y".
     */
    private fun isFileNamePart(key: String): Boolean =
        key.none { it == '/' || it == '\\' || it == '\u0000' }
}
