/*
 * Fetches live categories, then live streams, from the repository, and saves each list encoded
 * under a per-profile directory. The category pass must run first: it seeds `grouped` with an
 * empty list per id, so the stream pass only files streams under known categories. The same stream
 * pass rebuilds the repository's favorites and fills `latest`. The ready flag is set on the main
 * dispatcher only after every write has finished.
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
 * Loads the live categories and streams, groups the streams by category and
 * writes the category list, all streams, the latest streams and each category's
 * streams to storage.
 */
internal class LoadLiveCategoriesAction(private val repository: LiveTvViewModel) {

    /**
     * True when the name has no slash, backslash or NUL character, so the joined path stays a
     * single entry directly under `storagePath`.
     */
    private fun isSingleSegment(name: String): Boolean =
        name.none { it == '/' || it == '\\' || it == '\u0000' }

    /**
     * A failure outside the per-item catches ends the whole run silently, so later files are not
     * written and `setReady` is never reached.
     */
    suspend fun runSuspend(scope: CoroutineScope) {
        try {
            val storagePath = "${AppStorage.getInstance().rootPath()}/${repository.getProfileName()}"
            AppStorage.getInstance().makeDirs(storagePath)
            var filePath = "$storagePath/xtLiveCate.dat"

            val categories = repository.getCategories("get_live_categories")
            val catsList = categories.get("list").asArray()

            val grouped = JsonObject()
            val latest = ArrayList<JsonObject>()

            // A category whose id cannot be read gets no list, so streams tagged with that id are
            // not grouped under it.
            for (category in catsList) {
                try {
                    val categoryId = category.get("id").asString()
                    grouped.put(categoryId, ArrayList<JsonObject>())
                } catch (_: Exception) {
                }
            }

            AppStorage.getInstance().writeFile(filePath, ContentDecoder.getInstance().encode(catsList.toJsonString()))

            val allStreams = repository.getContents("get_live_streams")
            val streamList = allStreams.get("list").asArray()

            // Cleared before the loop so favorites reflect only this fetch.
            repository.favorites().clear()

            for (stream in streamList) {
                try {
                    val streamJson = stream.asObject()
                    val categoryIds = streamJson.get("categoryIds").asArray(JsonArray())

                    // This keeps the first 101 streams in list order: at size 100 one more is
                    // added, and from 101 on none are.
                    if (latest.size < 101) {
                        latest.add(streamJson)
                    }

                    // An id with no group is passed over; the stream still goes to its other
                    // categories and to the cache.
                    for (categoryIdElem in categoryIds) {
                        val categoryId = categoryIdElem.asString()
                        val streamsForCategory = grouped.get(categoryId).value() ?: continue
                        if (streamsForCategory !is ArrayList<*>) {
                            throw IllegalArgumentException(
                                "Value is not of type ${ArrayList::class.simpleName}: $streamsForCategory"
                            )
                        }
                        @Suppress("UNCHECKED_CAST")
                        (streamsForCategory as ArrayList<Any?>).add(streamJson)
                    }

                    if (repository.isFavorite(streamJson)) {
                        // The copy is built from the stream's JSON text, so setting "type" leaves
                        // the object held in `latest` and the groups unchanged.
                        val deviceCopy = JsonObject(streamJson.toJsonString())
                        deviceCopy.set("type", if (repository.isItv()) "itv" else "live")
                        repository.favorites().add(deviceCopy)
                    }
                } catch (_: Exception) {
                }
            }

            filePath = "$storagePath/xtLive_all.dat"
            AppStorage.getInstance().writeFile(filePath, ContentDecoder.getInstance().encode(streamList.toJsonString()))

            filePath = "$storagePath/xtLive_latest.dat"
            AppStorage.getInstance().writeFile(filePath, ContentDecoder.getInstance().encode(JsonObjectCopier.listToJson(latest)))

            // One file per category with the streams grouped under it.
            grouped.forEach { categoryId, contentList ->
                val list = contentList.value()
                if (list !is ArrayList<*>) {
                    throw IllegalArgumentException("Value is not of type ${ArrayList::class.simpleName}: $list")
                }
                val fileName = "xtLive_$categoryId.dat"
                // An id such as "a/b" gives "xtLive_a/b.dat", so that category is skipped and no
                // file is written for it.
                if (!isSingleSegment(fileName)) {
                    return@forEach
                }
                filePath = "$storagePath/$fileName"
                AppStorage.getInstance().writeFile(filePath, ContentDecoder.getInstance().encode(JsonObjectCopier.listToJson(list)))
            }

            // Readiness is flagged on the main dispatcher.
            scope.launch(Dispatchers.Main) {
                repository.setReady(true)
            }
        } catch (_: Exception) {
        }
    }
}
