// Stand-in for an Xtream-codes panel and the maker's EPG host. player_api.php (and tapi.php, the
// same query encrypted with the "xtream" keys of the settings, which also carries the client's
// address and is answered {"result":false,"ip":...} when that address is not the one the request
// came from) answers the live/VOD/series categories and streams (filtered by
// category_id and query, sorted by sortby/sortin, paged by page/count), get_vod_info,
// get_series_info (the seasons listed only for a series with a TMDB id) and get_simple_data_table from data/xtream.json and data/epg.json. The EPG is
// a daily schedule per channel, laid out over the days around now; programmes that ended within a
// channel's archive days can be played back through /timeshift. The stream paths
// (/live, /movie, /series, /timeshift /USER/PASS/...) check the account and the stream and answer
// with a stand-in HLS playlist (for a movie that lists audio and subtitle tracks, the master
// playlist offering them), or for streams marked enc_redir with an HTML page holding the
// encrypted play URL. The EPG host answers /epg/cot2/ID in the app's own programme form, with the
// XMLTV start and stop times beside the epoch milliseconds.
package moatv.standin

import com.sbox.common.json.JsonArray
import com.sbox.common.json.JsonObject
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Base64

object Xtream {
    val STREAM_TYPES = setOf("live", "movie", "series", "timeshift")

    private val keys by lazy { Keys("xtream") }
    private val zone: ZoneId get() = ZoneId.systemDefault()
    private val dateTime = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    private val shiftStart = DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm")

    /** How many days of past programmes the guide holds; one more day ahead. */
    private const val PAST_DAYS = 3
    private const val DAY = 86_400L

    private val noAuth = mapOf("user_info" to mapOf("auth" to 0))

    fun api(req: Request): Response {
        val encrypted = req.path == "/tapi.php"
        val params = if (!encrypted) req.query else try {
            val token = URLDecoder.decode(parseQuery(req.rawQuery, decode = false)["access_token"] ?: "", Charsets.UTF_8)
            parseQuery(keys.decrypt(token), decode = false)
        } catch (_: Exception) {
            return json(noAuth)
        }
        val data = req.data("xtream.json")
        account(data, params["username"], params["password"]) ?: return json(noAuth)
        if (encrypted && params["ip"] != req.remoteIp) {
            return json(mapOf("result" to false, "ip" to req.remoteIp, "message" to "The client address does not match."))
        }
        // A missing or empty action reaches the else branch here and gets a 400 "Unknown action"
        // error, unlike a real Xtream-codes panel, which answers a bare player_api.php login with
        // the account's user_info and server_info.
        return when (val action = params["action"] ?: "") {
            "get_live_categories" -> json(data["live_categories"].asArray())
            "get_vod_categories" -> json(data["vod_categories"].asArray())
            "get_series_categories" -> json(data["series_categories"].asArray())
            "get_live_streams" -> listing(data, "live", params)
            "get_vod_streams" -> listing(data, "movies", params)
            "get_series" -> listing(data, "series", params)
            "get_vod_info" -> json(vodInfo(data, params["vod_id"] ?: ""))
            "get_series_info" -> json(seriesInfo(data, params["series_id"] ?: ""))
            "get_simple_data_table" -> json(mapOf("epg_listings" to listings(req, data, params["stream_id"] ?: "")))
            else -> json(mapOf("error" to "Unknown action $action"), 400)
        }
    }

    private fun account(data: JsonObject, username: String?, password: String?): JsonObject? =
        data["accounts"].asArray().map { it.asObject() }
            .firstOrNull { it["username"].asString() == username && it["password"].asString() == password }

    /** The streams of [kind] ("live", "movies", "series") as the panel lists them, filtered, sorted and paged. */
    private fun listing(data: JsonObject, kind: String, params: Map<String, String>): Response {
        var list = data[kind].asArray().mapIndexed { i, item -> streamEntry(kind, item.asObject(), i + 1) }
        params["category_id"]?.takeIf { it.isNotEmpty() && it != "0" }?.let { category ->
            list = list.filter { item -> item["category_ids"].asArray().any { it.asString() == category } }
        }
        params["query"]?.takeIf { it.isNotBlank() }?.let { query ->
            list = list.filter { it["name"].asString().contains(query.trim(), ignoreCase = true) }
        }
        params["sortby"]?.takeIf { it.isNotBlank() }?.let { field ->
            val numeric = list.all { it[field].asString("").toDoubleOrNull() != null }
            list = if (numeric) list.sortedBy { it[field].asString().toDouble() } else list.sortedBy { it[field].asString("").lowercase() }
            if (params["sortin"].equals("desc", ignoreCase = true)) list = list.reversed()
        }
        val page = params["page"]?.toIntOrNull() ?: return json(list)
        val count = params["count"]?.toIntOrNull()?.takeIf { it > 0 } ?: 50
        val pages = (list.size + count - 1) / count
        val current = page.coerceAtLeast(1)
        return json(
            mapOf(
                "list" to list.drop((current - 1) * count).take(count),
                "pageInfo" to mapOf("page" to current, "count" to count, "total" to list.size, "totalPages" to pages)
            )
        )
    }

    private fun streamEntry(kind: String, raw: JsonObject, num: Int): JsonObject {
        val entry = JsonObject(raw.toMap())
        entry.remove("info")
        entry.remove("seasons")
        entry.put("num", num)
        if (!entry.has("category_ids")) entry.put("category_ids", listOf(raw["category_id"].asInt()))
        when (kind) {
            "live" -> entry.put("stream_type", "live").put("tv_archive", raw["tv_archive"].asInt(0))
                .put("tv_archive_duration", raw["tv_archive_duration"].asInt(0)).put("direct_source", "")
            "movies" -> entry.put("stream_type", "movie").put("rating", raw["info"]["rating"].asString("")).put("direct_source", "")
            else -> raw["info"].asObject(JsonObject()).forEach { key, value -> entry.put(key, value) }
        }
        return entry
    }

    private fun find(data: JsonObject, kind: String, idField: String, id: String): JsonObject? =
        data[kind].asArray().map { it.asObject() }.firstOrNull { it[idField].asString() == id }

    private fun vodInfo(data: JsonObject, id: String): Map<String, Any?> {
        val movie = find(data, "movies", "stream_id", id) ?: return mapOf("info" to emptyList<Any>(), "movie_data" to emptyList<Any>())
        val info = JsonObject(movie["info"].asObject(JsonObject()).toMap())
        val seconds = info["duration_secs"].asLong(0)
        info.put("tmdb_id", movie["tmdb"].asString("")).put("name", movie["name"].asString())
            .put("movie_image", movie["stream_icon"].asString("")).put("duration", clock(seconds))
        return mapOf(
            "info" to info,
            "movie_data" to mapOf(
                "stream_id" to movie["stream_id"].asInt(), "name" to movie["name"].asString(),
                "added" to movie["added"].asString(""), "category_id" to movie["category_id"].asString(),
                "container_extension" to movie["container_extension"].asString("mp4"), "custom_sid" to "", "direct_source" to ""
            )
        )
    }

    private fun seriesInfo(data: JsonObject, id: String): Map<String, Any?> {
        val series = find(data, "series", "series_id", id)
            ?: return mapOf("seasons" to emptyList<Any>(), "info" to emptyList<Any>(), "episodes" to emptyList<Any>())
        val info = JsonObject(series["info"].asObject(JsonObject()).toMap())
        info.put("name", series["name"].asString()).put("category_id", series["category_id"].asString())
            .put("last_modified", series["last_modified"].asString(""))
        val seasons = ArrayList<Map<String, Any?>>()
        val episodes = LinkedHashMap<String, List<Map<String, Any?>>>()
        series["seasons"].asArray(JsonArray()).forEach { element ->
            val season = element.asObject()
            val number = season["season_number"].asInt()
            val list = season["episodes"].asArray().mapIndexed { i, e ->
                val episode = e.asObject()
                val seconds = episode["duration_secs"].asLong(0)
                mapOf(
                    "id" to episode["id"].asString(), "episode_num" to i + 1, "title" to episode["title"].asString(""),
                    "container_extension" to episode["container_extension"].asString("mp4"), "season" to number,
                    "info" to mapOf(
                        "movie_image" to episode["image"].asString(info["cover"].asString("")),
                        "plot" to episode["plot"].asString(""), "releasedate" to season["releaseDate"].asString(""),
                        "duration_secs" to seconds, "duration" to clock(seconds)
                    )
                )
            }
            seasons += mapOf(
                "season_number" to number, "name" to season["name"].asString("Season $number"),
                "episode_count" to list.size, "releaseDate" to season["releaseDate"].asString(""),
                "air_date" to season["releaseDate"].asString(""), "cover_tmdb" to season["cover"].asString(info["cover"].asString(""))
            )
            episodes[number.toString()] = list
        }
        // The seasons' own details come from TMDB: a series without a TMDB id lists its episodes only.
        return mapOf("seasons" to seasons.takeIf { series.has("tmdb") }.orEmpty(), "info" to info, "episodes" to episodes)
    }

    private fun clock(seconds: Long) = "%02d:%02d:%02d".format(seconds / 3600, seconds / 60 % 60, seconds % 60)

    class Programme(val epgId: String, val start: Long, val stop: Long, val title: String, val desc: String) {
        val id = "$epgId-$start"
    }

    /** The programmes of [epgId] that overlap [from, to) (epoch seconds): its daily schedule laid out day by day. */
    fun programmes(req: Request, epgId: String, from: Long, to: Long): List<Programme> {
        val schedule = req.data("epg.json")[epgId].asArray(JsonArray()).map { it.asObject() }
        if (schedule.isEmpty()) return emptyList()
        val today = LocalDate.now(zone)
        val slots = (-PAST_DAYS - 1L..2L).flatMap { day ->
            val date = today.plusDays(day)
            schedule.map { date.atTime(LocalTime.parse(it["at"].asString())).atZone(zone).toEpochSecond() to it }
        }.sortedBy { it.first }
        return slots.zipWithNext { (start, slot), (stop, _) ->
            Programme(epgId, start, stop, slot["title"].asString(), slot["desc"].asString(""))
        }.filter { it.stop > from && it.start < to }
    }

    private fun guideWindow(): Pair<Long, Long> {
        val now = System.currentTimeMillis() / 1000
        return now - PAST_DAYS * DAY to now + DAY
    }

    private fun listings(req: Request, data: JsonObject, streamId: String): List<Map<String, Any?>> {
        val channel = find(data, "live", "stream_id", streamId) ?: return emptyList()
        val epgId = channel["epg_channel_id"].asString("")
        if (epgId.isEmpty()) return emptyList()
        val now = System.currentTimeMillis() / 1000
        val archive = if (channel["tv_archive"].asInt(0) != 0) channel["tv_archive_duration"].asLong(0) * DAY else 0
        val encoder = Base64.getEncoder()
        val (from, to) = guideWindow()
        return programmes(req, epgId, from, to).map {
            mapOf(
                "id" to it.id, "epg_id" to epgId, "title" to encoder.encodeToString(it.title.toByteArray()), "lang" to "en",
                "start" to format(it.start), "end" to format(it.stop),
                "description" to encoder.encodeToString(it.desc.toByteArray()), "channel_id" to epgId,
                "start_timestamp" to it.start.toString(), "stop_timestamp" to it.stop.toString(),
                "now_playing" to if (now in it.start until it.stop) 1 else 0,
                "has_archive" to if (it.stop <= now && it.start >= now - archive) 1 else 0
            )
        }
    }

    /** XMLTV's programme time, e.g. "20240105143000 +0100". */
    private fun xmltv(epochSecond: Long) = java.time.Instant.ofEpochSecond(epochSecond).atZone(zone).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z"))

    private fun format(epochSecond: Long) = LocalDateTime.ofEpochSecond(epochSecond, 0, zone.rules.getOffset(java.time.Instant.ofEpochSecond(epochSecond))).format(dateTime)

    /** The EPG host: /epg/cot2/ID, ID being a channel's EPG id or its stream id. */
    fun epgHost(req: Request): Response {
        val id = req.path.removePrefix("/epg/cot2/")
        if (id == req.path || id.isEmpty()) return notFound()
        val epgId = if (req.data("epg.json").has(id)) id
        else find(req.data("xtream.json"), "live", "stream_id", id)?.get("epg_channel_id")?.asString("") ?: ""
        val (from, to) = guideWindow()
        val progs = programmes(req, epgId, from, to).map {
            mapOf(
                "id" to it.id, "channelId" to id, "title" to it.title, "desc" to it.desc,
                "start" to xmltv(it.start), "stop" to xmltv(it.stop), "startUtcMs" to it.start * 1000, "endUtcMs" to it.stop * 1000
            )
        }
        return json(mapOf("progs" to progs))
    }

    /** The page that hands over an encrypted play URL, as the "enc_redir" streams and the addons' servers do. */
    fun encryptedPage(url: String): Response = text(keys.encrypt(url), "text/html")

    /** /live|movie|series/USER/PASS/ID.EXT and /timeshift/USER/PASS/MINUTES/YYYY-MM-DD:HH-MM/ID.EXT */
    fun stream(req: Request): Response {
        val parts = req.path.removePrefix("/").split('/')
        val type = parts[0]
        if (parts.size != (if (type == "timeshift") 6 else 4)) return notFound()
        val data = req.data("xtream.json")
        account(data, parts[1], parts[2]) ?: return text("Access denied", status = 403)
        val id = parts.last().substringBefore('.')
        when (type) {
            "live" -> {
                val channel = find(data, "live", "stream_id", id) ?: return notFound()
                return Media.deliver(req, if (channel["enc_redir"].asInt(0) == 1) "html" else "", "live$id", null)
            }
            "movie" -> {
                val movie = find(data, "movies", "stream_id", id) ?: return notFound()
                val seconds = movie["info"]["duration_secs"].asLong(600)
                val tracks = { key: String -> movie["info"][key].asArray(JsonArray()).map { it.asString() } }
                return Media.deliver(req, if (movie["enc_redir"].asInt(0) == 1) "html" else "", "movie$id", seconds, tracks("audio"), tracks("subtitles"))
            }
            "series" -> {
                val episode = data["series"].asArray().flatMap { it["seasons"].asArray(JsonArray()) }
                    .flatMap { it["episodes"].asArray() }.map { it.asObject() }
                    .firstOrNull { it["id"].asString() == id } ?: return notFound()
                return Media.hls(req, "episode$id", episode["duration_secs"].asLong(600))
            }
            else -> {
                val channel = find(data, "live", "stream_id", id) ?: return notFound()
                val minutes = parts[3].toLongOrNull() ?: return notFound()
                val start = try {
                    LocalDateTime.parse(parts[4], shiftStart).atZone(zone).toEpochSecond()
                } catch (_: Exception) {
                    return notFound()
                }
                val now = System.currentTimeMillis() / 1000
                val archive = if (channel["tv_archive"].asInt(0) != 0) channel["tv_archive_duration"].asLong(0) * DAY else 0
                if (start < now - archive || start + minutes * 60 > now) return notFound("not in the archive")
                return Media.hls(req, "shift$id-$start", minutes * 60)
            }
        }
    }
}
