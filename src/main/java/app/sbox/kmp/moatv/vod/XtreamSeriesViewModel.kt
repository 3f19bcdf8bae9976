/*
 * Turns cached and fetched Xtream series data into the folder, grid and episode records that
 * VodRepository shows. reset starts a background SeriesSync on the IO dispatcher and sets the
 * loaded flag when it returns. loadRecord and fetchRecord wait on that flag, then read and decode
 * per-profile cache files into category folders and series lists. loadDetails asks the "nxt" API
 * client for one series' info and builds season folders, and addEpisodes fills each one with
 * episodes that play from a direct source or a built stream URL.
 */
package app.sbox.kmp.moatv.vod

import androidx.lifecycle.viewModelScope
import app.sbox.kmp.moatv.api.XtreamApi
import app.sbox.kmp.moatv.channels.MenuRepository
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.all_categories
import com.sbox.common.json.JsonArray
import com.sbox.common.json.JsonElement
import com.sbox.common.json.JsonObject
import com.sbox.common.utils.AppStorage
import com.sbox.common.utils.ContentDecoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.getString

/**
 * Construction sets the addon id and profile name from baseUrl and stores the settings before
 * loadLocalData runs. The cache paths built below all depend on that profile name.
 */
class XtreamSeriesViewModel constructor(baseUrl: String, settings: JsonObject) : VodRepository() {

    /**
     * Gate for the readers: reset clears it, the background sync or setLoaded sets it, and
     * loadRecord and fetchRecord poll it before touching cache files.
     */
    private var loaded = false

    init {
        this.setAddonId(baseUrl)
        this.setProfileName(baseUrl)
        this.setSettings(settings)
        this.loadLocalData()
    }

    /**
     * Creates the profile directory as a side effect. For example, root "/data" and profile "p"
     * give "/data/p/xtSeries".
     */
    override fun getDataPrefix(): String {
        val currentStoragePath = AppStorage.getInstance().rootPath() + "/" + getProfileName()

        AppStorage.getInstance().makeDirs(currentStoragePath)

        return currentStoragePath + "/xtSeries"
    }

    override fun reset() {
        // When isUnlocked() is true, nothing restarts and the loaded flag keeps its current value.
        if (isUnlocked()) return

        loaded = false

        // loaded becomes true only after the sync returns normally. If the sync throws, the flag
        // stays false and readers wait until they time out.
        viewModelScope.launch(Dispatchers.IO) {
            loadSeriesInBackground(this@XtreamSeriesViewModel)
            loaded = true
        }
    }

    /**
     * Lets outside code release or hold the polling loops in loadRecord and fetchRecord.
     */
    fun setLoaded(value: Boolean) {
        loaded = value
    }

    // Writes the series caches that loadRecord and fetchRecord read.
    private suspend fun loadSeriesInBackground(vm: XtreamSeriesViewModel) = SeriesSync(vm).launchIn(viewModelScope)

    /**
     * Returns the category listing and ignores id. Any failure after the wait gives an empty
     * object.
     */
    override suspend fun loadRecord(id: String): JsonObject {
        val result = JsonObject()
        var attempts = 0

        // Waits for the background load, giving up after 6000 polls of 100 ms
        while (!loaded) {
            // The check is attempts > 6000, so up to 6001 sleeps, about ten minutes, pass before
            // an empty result comes back.
            if (attempts > 6000) {
                return result
            }
            delay(100L)
            attempts++
        }

        try {
            // The category cache is stored as <root>/<profile>/xtSeriesCate.dat.
            val categoriesFilePath = AppStorage.getInstance().rootPath() + "/" + getProfileName() + "/xtSeriesCate.dat"
            val rawFileData = AppStorage.getInstance().readBytes(categoriesFilePath)

            // If the decoder throws, the bytes are read as plain UTF-8. Both encoded and plain
            // caches therefore parse.
            val plainText = try {
                ContentDecoder.getInstance().decode(rawFileData)
            } catch (_: Exception) {
                rawFileData.decodeToString()
            }

            val jsonArray = JsonArray(plainText)
            val enrichedCategories = ArrayList<JsonObject>()

            // Each category becomes a grid folder whose url is the JSON text {"id": <category
            // id>}, which fetchRecord parses back. An element whose conversion throws is left out.
            for (element in jsonArray) {
                try {
                    val category = element.asObject()
                    val categoryId = category["id"].asString()

                    category["type"] = "folder"
                    category["viewType"] = "grid"
                    category["addonId"] = getAddonId()

                    val urlWrapper = JsonObject()
                    urlWrapper.put("id", categoryId)
                    category["url"] = urlWrapper.toJsonString()

                    enrichedCategories.add(category)
                } catch (_: Exception) {
                }
            }

            // With two or more categories, an "all categories" folder holding all of them as
            // collections comes first. Three categories therefore give a genres list of four
            // entries.
            return if (enrichedCategories.size > 1) {
                val list = ArrayList<Any?>()
                
                val viewAllOption = JsonObject()
                viewAllOption["type"] = "folder"
                viewAllOption["name"] = getString(Res.string.all_categories)
                viewAllOption["addonId"] = getAddonId()
                viewAllOption["collections"] = enrichedCategories
                
                list.add(viewAllOption)
                list.addAll(enrichedCategories)
                
                val responseWrapper = JsonObject()
                responseWrapper["genres"] = list
                responseWrapper
            } else {
                // With exactly one category, its series list opens directly. With none, index 0
                // throws, and the outer catch returns the empty result.
                val firstUrl = enrichedCategories[0]["url"].asString("")
                fetchRecord(firstUrl)
            }
        } catch (_: Exception) {
            return result
        }
    }

    /**
     * url is the JSON text made by loadRecord or loadHome. The result is a poster grid of series
     * sorted newest first.
     */
    override suspend fun fetchRecord(url: String): JsonObject {
        // An empty url falls back to the category listing.
        if (url.isEmpty()) {
            return loadRecord(url)
        }

        val records = JsonObject()
        val parsedSeries = ArrayList<JsonObject>()
        records["list"] = parsedSeries
        records["viewType"] = "grid"
        records["cardType"] = "poster"

        // Malformed url text becomes an empty object. Any failure reading the id or the file then
        // leaves empty text, and so an empty list.
        val urlObj = try {
            JsonObject(url)
        } catch (_: Exception) {
            JsonObject()
        }

        var attempts = 0

        // Waits for the background load, giving up after 6000 polls of 100 ms
        while (!loaded) {
            if (attempts > 6000) {
                return records
            }
            delay(100L)
            attempts++
        }

        val categoryData = try {
            val targetId = urlObj["id"].asString()
            // Each category has its own cache file. For example, loadHome's id "latest" reads
            // xtSeries_latest.dat.
            val moviesFilePath = AppStorage.getInstance().rootPath() + "/" + getProfileName() + "/xtSeries_" + targetId + ".dat"
            val rawData = AppStorage.getInstance().readBytes(moviesFilePath)

            try {
                ContentDecoder.getInstance().decode(rawData)
            } catch (_: Exception) {
                rawData.decodeToString()
            }
        } catch (_: Exception) {
            ""
        }

        // Unparsable text becomes an empty array, so the caller gets an empty grid rather than an
        // error.
        val categoriesArray = try {
            JsonArray(categoryData)
        } catch (_: Exception) {
            JsonArray()
        }

        // Each series is tagged with type "series" and the addon id. An entry that is not an
        // object is skipped.
        categoriesArray.forEach { series ->
            try {
                val seriesObj = series.asObject()
                seriesObj["type"] = "series"
                seriesObj["addonId"] = getAddonId()
                parsedSeries.add(seriesObj)
            } catch (_: Exception) {
            }
        }

        parsedSeries.sortWith { a, b -> compareByLastModified(a, b) }

        return records
    }

    /**
     * Orders series for the grid in fetchRecord.
     */
    private fun compareByLastModified(o1: JsonObject, o2: JsonObject): Int {
        val date1 = o1["lastModified"].asString("0").toLongOrNull() ?: 0L
        val date2 = o2["lastModified"].asString("0").toLongOrNull() ?: 0L
        // Arguments are reversed for newest first: lastModified 200 sorts before 100. A missing
        // or non-numeric value counts as 0 and sorts last.
        return date2.compareTo(date1)
    }

    /**
     * Ignores id and always shows the "latest" category through fetchRecord, using the url
     * {"id":"latest"}.
     */
    override suspend fun loadHome(id: String): JsonObject {
        val requestRecord = JsonObject()
        requestRecord.put("id", "latest")
        return fetchRecord(requestRecord.toJsonString())
    }

    override suspend fun resolvePlayUrl(json: JsonObject): JsonObject {
        return super.resolvePlayUrl(json)
    }

    /**
     * isValid, canSave and keepsPlayData accept every record. Only keepsHistory depends on a
     * setting.
     */
    override fun isValid(json: JsonObject): Boolean {
        return true
    }

    override fun canSave(json: JsonObject): Boolean {
        return true
    }

    /**
     * Follows the home setting showVodHistory, which defaults to true when absent.
     */
    override fun keepsHistory(json: JsonObject): Boolean {
        return MenuRepository.getInstance().getHomeInfo()["showVodHistory"].asBoolean(true)
    }

    override fun keepsPlayData(json: JsonObject): Boolean {
        return true
    }

    /**
     * Returns the mediaInfo that loadDetails attached to a record, or an empty object.
     */
    override suspend fun loadMediaInfo(json: JsonObject): JsonObject {
        return json["mediaInfo"].asObject(JsonObject())
    }

    /**
     * Builds mediaInfo and seasons for one series. An exception anywhere returns whatever was
     * filled in so far.
     */
    override suspend fun loadDetails(record: JsonObject): JsonObject {
        val output = JsonObject()

        try {
            val recordId = record["id"].asString()

            if (recordId.isEmpty()) {
                return output
            }

            val protocol = getSettings()["protocol"].asString("http")
            val hostName = getSettings()["dns"].asString()

            val streamPrefix = "$protocol://$hostName"
            val username = getSettings()["username"].asString()
            val password = getSettings()["password"].asString()

            // If no "nxt" client exists or it is not an XtreamApi, this throws and the caught
            // result is empty.
            val apiHandler = MenuRepository.getInstance().apiClients["nxt"]!! as XtreamApi

            val requestPayload = JsonObject()
            requestPayload["action"] = "get_series_info"
            requestPayload["series_id"] = recordId

            val responseBody = apiHandler.requestPlaylistUrl(requestPayload, getSettings(), hasHighSecurity())
            val parsedResponse = JsonObject(responseBody)

            val infoObj = parsedResponse["info"].asObject()

            // A response without info yields no mediaInfo and no seasons.
            if (infoObj.isEmpty()) {
                return output
            }

            val refinedInfo = mapVideoInfo(infoObj)
            output["mediaInfo"] = refinedInfo

            val fallbackPoster = record["icon"].asString("")
            val compiledSeasons = ArrayList<JsonObject>()
            // Keyed by season number as text, so addEpisodes can find the folder for each episodes
            // group.
            val seasonsMap = JsonObject()

            val rawSeasonsArray = parsedResponse["seasons"].asArray()

            for (rawSeason in rawSeasonsArray) {
                try {
                    val seasonData = rawSeason.asObject()
                    // The JSON round trip gives each season its own copy. Setting year or duration
                    // here changes neither the series info nor other seasons.
                    val seasonMediaMeta = JsonObject(refinedInfo.toJsonString())
                    val seasonWrapper = JsonObject()

                    seasonWrapper["type"] = "folder"
                    seasonWrapper["name"] = seasonData["name"].asString()
                    seasonWrapper["mediaInfo"] = seasonMediaMeta

                    var seasonCardArt = seasonData["cover_tmdb"].asString("")
                    // cover_tmdb is used only when it starts with "http" in any case. Otherwise
                    // the series icon is used.
                    if (seasonCardArt.isEmpty() || !seasonCardArt.startsWith("http", ignoreCase = true)) {
                        seasonCardArt = fallbackPoster
                    }

                    if (seasonCardArt.isNotEmpty()) {
                        // Rewrites two poster size segments to /w500/, so ".../w154/a.jpg" becomes
                        // ".../w500/a.jpg".
                        seasonCardArt = seasonCardArt.replace("/w600_and_h900_bestv2/", "/w500/").replace("/w154/", "/w500/")
                        seasonWrapper["icon"] = seasonCardArt
                    }

                    val rawDate = seasonData["releaseDate"].asString("")
                    if (rawDate.isNotEmpty()) {
                        try {
                            // Takes the year from the first dash-separated part: "2019-05-01"
                            // gives 2019. A non-numeric year is ignored.
                            val dateParts = rawDate.split("-")
                            val year = dateParts[0].toInt()
                            seasonMediaMeta["year"] = year
                        } catch (_: Exception) {
                        }
                    }

                    // duration must be integer text. Something like "45m" throws, which drops this
                    // season from seasonsMap, and addEpisodes later builds a placeholder for it.
                    val duration = seasonData["duration"].asString("0").toInt()
                    if (duration > 0) {
                        seasonMediaMeta["duration"] = duration
                    }

                    val seasonNumber = seasonData["season_number"].asInt()
                    seasonWrapper["num"] = seasonNumber
                    seasonsMap[seasonNumber.toString()] = seasonWrapper
                } catch (_: Exception) {
                }
            }

            // Each key of the episodes object, a season number, becomes one addEpisodes call.
            // Seasons are appended in the iteration order of that object.
            val rawEpisodesObj = parsedResponse["episodes"].asObject(JsonObject())
            rawEpisodesObj.forEach { seasonNum, episodesListElem ->
                addEpisodes(
                    seasonsMap,
                    refinedInfo,
                    this,
                    fallbackPoster,
                    recordId,
                    record,
                    streamPrefix,
                    username,
                    password,
                    compiledSeasons,
                    seasonNum,
                    episodesListElem
                )
            }

            // seasons is set only when at least one season received episodes.
            if (compiledSeasons.size > 0) {
                output["seasons"] = compiledSeasons
            }
        } catch (_: Exception) {
        }

        return output
    }

    /**
     * Builds the episode list for one season key and appends the season folder to seasons only
     * when it has at least one episode. vm is the calling instance, used for its addon id, stream
     * URL building and info mapping.
     */
    private fun addEpisodes(
        seasonByNum: JsonObject,
        seriesInfo: JsonObject,
        vm: XtreamSeriesViewModel,
        defaultPoster: String,
        seriesId: String,
        seriesData: JsonObject,
        streamUrl: String,
        username: String,
        password: String,
        seasons: ArrayList<JsonObject>,
        seasonNum: String,
        episodesList: JsonElement
    ) {
        try {
            val listOfEpisodes = episodesList.asArray()

            // A season missing from the season list gets a placeholder named "Season N". A
            // non-numeric key makes toInt throw, and the whole group is dropped.
            val seasonObject = try {
                seasonByNum[seasonNum].asObject()
            } catch (_: Exception) {
                val custSeasonObj = JsonObject()
                custSeasonObj["type"] = "folder"
                custSeasonObj["name"] = "Season $seasonNum"
                // A copy, as for listed seasons, so the series' own mediaInfo keeps its trailer.
                custSeasonObj["mediaInfo"] = JsonObject(seriesInfo.toJsonString())
                custSeasonObj["num"] = seasonNum.toInt()
                seasonByNum[seasonNum] = custSeasonObj
                custSeasonObj
            }

            // The season's mediaInfo is moved out: its trailer is blanked and it is removed from
            // the folder, then it serves as the template for every episode.
            val rawEpisodeInfo = seasonObject["mediaInfo"].asObject(JsonObject())

            rawEpisodeInfo["trailer"] = ""
            seasonObject.remove("mediaInfo")

            val groupedEpisodes = ArrayList<JsonObject>()

            for (episode in listOfEpisodes) {
                try {
                    val epData = episode.asObject()
                    val episodeWrapper = JsonObject()

                    // Episode ids may arrive as text or as numbers. Both end up as text.
                    val epId = try {
                        epData["id"].asString()
                    } catch (_: Exception) {
                        epData["id"].asInt().toString()
                    }

                    episodeWrapper["type"] = "episode"
                    episodeWrapper["addonId"] = vm.getAddonId()
                    episodeWrapper["id"] = epId
                    episodeWrapper["num"] = epData["episode_num"].asInt()

                    // Uses info.movie_image first, then the episode icon, then the series poster.
                    val imageTitle = try {
                        epData["info"]["movie_image"].asString()
                    } catch (_: Exception) {
                        epData["icon"].asString(defaultPoster)
                    }

                    // Normalises several image size segments to /w780/, so ".../w185/x.jpg"
                    // becomes ".../w780/x.jpg".
                    val optimizedImage = imageTitle.replace("/original/", "/w780/").replace("/w600_and_h900_bestv2/", "/w780/").replace("/w220_and_h330_face/", "/w780/").replace("/w1280/", "/w780/").replace("/w300/", "/w780/").replace("/w185/", "/w780/")
                    episodeWrapper["icon"] = optimizedImage
                    episodeWrapper["name"] = "Episode ${epData["episode_num"].asInt()}"

                    episodeWrapper["seriesId"] = seriesId

                    val epSeasonNum = seasonObject["num"].asInt(0)
                    // Joins the series name and the season name, so "Show" and "Season 1" give
                    // "Show Season 1".
                    val epSeasonName = try {
                        seriesData["name"].asString("") + " " + seasonObject["name"].asString("Season $seasonNum")
                    } catch (_: Exception) {
                        seasonObject["name"].asString("Season $seasonNum")
                    }

                    episodeWrapper["seasonNum"] = epSeasonNum
                    episodeWrapper["seasonName"] = epSeasonName

                    // A direct_source URL is used as is and turns useRedirect off. Otherwise a
                    // "series" stream URL is built with the container extension, defaulting to ts,
                    // and enc_redir equal to 1 keeps the redirect on.
                    var finalUrl = epData["direct_source"].asString("")
                    var enrichedRedirect = epData["enc_redir"].asInt(0) == 1

                    if (finalUrl.isEmpty()) {
                        finalUrl = vm.buildStreamUrl(streamUrl, "series", username, password, epId, epData["container_extension"].asString("ts"))
                    } else {
                        enrichedRedirect = false
                    }

                    episodeWrapper["url"] = finalUrl
                    episodeWrapper["useRedirect"] = enrichedRedirect

                    // Each episode gets its own copy of the template, so per-episode values never
                    // leak into siblings.
                    val optimizedEpisodeInfo = JsonObject(rawEpisodeInfo.toJsonString())
                    try {
                        // The episode's own year, plot and fanArt override the template only when
                        // present. fanArt falls back to the episode icon. If info is missing, the
                        // copied season info stands.
                        val cleanEpInfo = vm.mapVideoInfo(epData["info"].asObject())

                        val ensuredYear = cleanEpInfo["year"].asInt(0)
                        if (ensuredYear != 0) {
                            optimizedEpisodeInfo["year"] = ensuredYear
                        }

                        val synopsis = cleanEpInfo["plot"].asString("")
                        if (synopsis.isNotEmpty()) {
                            optimizedEpisodeInfo["plot"] = synopsis
                        }

                        var backdrop = cleanEpInfo["fanArt"].asString("")
                        if (backdrop.isBlank()) {
                            backdrop = episodeWrapper["icon"].asString("")
                        }

                        if (backdrop.isNotEmpty()) {
                            optimizedEpisodeInfo["fanArt"] = backdrop
                        }
                    } catch (_: Exception) {
                    }

                    episodeWrapper["mediaInfo"] = optimizedEpisodeInfo
                    groupedEpisodes.add(episodeWrapper)
                } catch (_: Exception) {
                }
            }

            // A season with no usable episodes is left out of the result.
            if (groupedEpisodes.isNotEmpty()) {
                seasonObject.put("list", groupedEpisodes)
                seasons.add(seasonObject)
            }
        } catch (_: Exception) {
        }
    }

}
