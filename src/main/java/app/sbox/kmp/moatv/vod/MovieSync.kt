/*
 * Downloads the movie catalogue for the current profile and stores it as encoded files under a
 * per-profile directory. It also rebuilds the repository's favorites and watched lists from the
 * same pass. launchIn runs these steps in order: fetch the categories, give each one an empty
 * bucket, fetch all streams, then sort each stream into the buckets, the latest list, favorites
 * and watched. It then writes the whole catalogue, the latest list and one file per category.
 * StartAction starts on the main thread only after every file has been written.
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
 * MovieSync — Handles full movie data synchronization and storage.
 */
class MovieSync(private val repo: VodSource) {

    /**
     * If any step not guarded inside fails, the rest of the sync stops and the repository is
     * marked ready.
     */
    suspend fun launchIn(scope: CoroutineScope) {
        try {
            val serverKey = repo.getProfileName()
            val rootDir = AppStorage.getInstance().rootPath()
            // Each profile has its own folder, so files from different profiles do not overwrite
            // each other.
            val targetDir = "$rootDir/$serverKey"
            
            // Ensure target directory exists
            AppStorage.getInstance().makeDirs(targetDir)

            var categoriesPath = "$targetDir/xtMovieCate.dat"
            val playDataPath = "${AppStorage.getInstance().rootPath()}/${repo.getProfileName()}/playData"

            // Fetch and process Categories
            val catsRes = repo.getCategories("get_vod_categories")
            val catsList = catsRes["list"].asArray()

            // Initialize category buckets
            val categories = JsonObject()
            val latest = mutableListOf<JsonObject>()

            catsList.forEach {
                try {
                    val id = it["id"].asString()
                    // Each category id gets an empty list so that streams can be added to it by id
                    // later. An entry that throws, such as one with no readable id, gets no
                    // bucket.
                    categories.set(id, ArrayList<JsonObject>())
                } catch (e: Exception) {
                }
            }

            // Persist raw categories
            AppStorage.getInstance().writeFile(categoriesPath, ContentDecoder.getInstance().encode(catsList.toJsonString()))

            // Fetch and process Streams, newest first
            val streamsRes = repo.getContents("get_vod_streams", sort = "added", order = "desc")
            val streamsAll = streamsRes["list"].asArray()

            // The lists are cleared before the loop, so after the sync they hold only items found
            // in this fetch.
            repo.favorites().clear()
            repo.watchedList().clear()

            // An item that throws is skipped from that point on. Anything already added for it,
            // such as its latest entry, stays.
            streamsAll.forEach { p0 ->
                try {
                    val item = p0.asObject()
                    val catIds = item["categoryIds"].asArray(JsonArray())

                    // The limit check happens before adding, so the list holds at most 101 items:
                    // the first 101 in the returned order, which is requested newest-added first.
                    if (latest.size < 101) latest.add(item)

                    // A category id missing from the category list gets no bucket; the item
                    // still counts for favorites and watched.
                    catIds.forEach { catObj ->
                        val catId = catObj.asString()
                        // An id with no bucket gives null here, and the safe call then skips it.
                        val catList = categories[catId].valueAs<ArrayList<JsonObject>?>()
                        catList?.add(item)
                    }

                    if (repo.isFavorite(item)) {
                        repo.favorites().add(JsonObject(item.toMap()).apply { put("type", "vod") })
                    }
                    // A timestamp of 0 means the item was never watched.
                    if (repo.lastWatchedAt(item)!=0L) {
                        repo.watchedList().add(JsonObject(item.toMap()).apply { put("type", "vod") })
                    }
                } catch (e: Exception) {
                }
            }

            // Most recently watched first
            repo.watchedList().sortWith { first, second ->
                try {
                    val ts1 = repo.lastWatchedAt(first)
                    val ts2 = repo.lastWatchedAt(second)
                    // Comparing in reverse gives a descending order. With times 100 and 200,
                    // 200.compareTo(100) is positive, so the item watched at 200 comes first. If
                    // the timestamp cannot be read, the pair is treated as equal.
                    ts2.compareTo(ts1) 
                } catch(e:Exception) { 0 }
            }

            // Persist catalogue files
            AppStorage.getInstance().writeFile(
                "$targetDir/xtMovie_all.dat",
                ContentDecoder.getInstance().encode(streamsAll.toJsonString())
            )

            AppStorage.getInstance().writeFile(
                "$targetDir/xtMovie_latest.dat",
                ContentDecoder.getInstance().encode(JsonObjectCopier.listToJson(latest))
            )

            // Persist per-category files
            categories.forEach { key, value ->
                if (!isFileNamePart(key)) return@forEach
                val list = value.valueAs<ArrayList<JsonObject>>()
                AppStorage.getInstance().writeFile(
                    "$targetDir/xtMovie_$key.dat",
                    ContentDecoder.getInstance().encode(JsonObjectCopier.listToJson(list))
                )
            }
            scope.launch(Dispatchers.Main){
                StartAction(repo).runWithScope(this)
            }

        } catch (e: Exception) {
            repo.setReady(true)
        }
    }

    /**
     * A key can only be used in a file name if it has no '/', '\\' or NUL. For example, "12" is
     * written, but a bucket keyed "a/b" gets no file.
     */
    private fun isFileNamePart(key: String): Boolean =
        key.none { it == '/' || it == '\\' || it == '\u0000' }
}
