// Stand-in for the content servers of the app's addons, answering from the data files:
// - Plugflix (/api/app/v1/sanf, the request and the answer encrypted with the "plugflix" keys of
//   the settings): pages of collections and genres, a collection's contents page by page, search
//   by title and type, a show's seasons and episodes, titles in the requested language; its
//   stream URLs (/plugflix/play/ID) check the server's cot_pc cookie and hand the stream over the
//   way the media's server does (redirect, encrypted page or direct). Data: plugflix.json.
// - the ccont addon server (POST /ccont, plain JSON): home rows (the categories, each read through
//   its cc_params), a category's grid, media_info; stream URLs /ccont/play/ID like Plugflix's;
//   a live item names its chat (liveChatId, chatInfoId). Data: ccont.json.
// - the sports-events host (GET /events): services, teams and the events that have not ended,
//   their start times laid out around now. Data: events.json.
// - the Samsung/Plex/Pluto playlist hosts (GET /playlists/NAME.json) in the layout each provider
//   reads, and their stream hosts (jmp2.uk, pluto.tv), which answer for the channels of the
//   playlists. Data: playlists.json.
package moatv.standin

import com.sbox.common.json.JsonArray
import com.sbox.common.json.JsonObject

/** The art the servers hand out: placeholders of the size the app shows them at. */
private fun art(req: Request, name: String, width: Int, height: Int) = "${req.base}/img/$name.png?w=$width&h=$height"

private fun failure(code: Int, msg: String) = mapOf("result" to code, "msg" to msg)

object Plugflix {
    private val keys by lazy { Keys("plugflix") }
    private const val PAGE_SIZE = 4

    fun api(req: Request): Response {
        val query = try {
            JsonObject(keys.decrypt(req.body))
        } catch (_: Exception) {
            return text(keys.encrypt(jsonText(failure(400, "The request could not be read."))))
        }
        val data = req.data("plugflix.json")
        val lang = query["lang"].asString("")
        val reply = when (query["action"].asString("")) {
            "collections" -> collections(data, query["id"].asString("home"))
            "contents" -> contents(req, data, query["id"].asString(""), query["page"].asInt(1), lang)
            "search" -> search(req, data, query["query"].asString(""), query["type"].asString("both"), lang)
            "mediaInfo" -> mediaInfo(req, data, query["id"].asString(""), lang)
            else -> failure(400, "Unknown action.")
        }
        return text(keys.encrypt(jsonText(reply)))
    }

    private fun collections(data: JsonObject, id: String): Map<String, Any?> {
        val page = data["pages"][id].asObject(JsonObject())
        if (page.isEmpty()) return failure(404, "No page $id.")
        val list = page["collections"].asArray().map { it.asString() }
            .map { mapOf("id" to it, "name" to data["collections"][it]["name"].asString(it), "type" to "folder") }
        val genres = page["genres"].asArray(JsonArray()).map { it.asString() }
            .map { mapOf("id" to it, "name" to data["pages"][it]["name"].asString(it), "type" to "folder") }
        return mapOf("result" to 0, "list" to list, "genres" to genres)
    }

    private fun contents(req: Request, data: JsonObject, id: String, page: Int, lang: String): Map<String, Any?> {
        val collection = data["collections"][id].asObject(JsonObject())
        if (collection.isEmpty()) return failure(404, "No collection $id.")
        val ids = collection["media"].asArray().map { it.asString() }
        val current = page.coerceAtLeast(1)
        val list = ids.drop((current - 1) * PAGE_SIZE).take(PAGE_SIZE).map { entry(req, it, data["media"][it].asObject(), lang) }
        val reply = linkedMapOf<String, Any?>("result" to 0, "list" to list)
        if (current * PAGE_SIZE < ids.size) reply["nextPage"] = current + 1
        return reply
    }

    private fun search(req: Request, data: JsonObject, text: String, type: String, lang: String): Map<String, Any?> {
        val list = data["media"].asObject().keys().map { it to data["media"][it].asObject() }
            .filter { (_, media) -> type == "both" || (type == "movie") == (media["type"].asString() == "movie") }
            .filter { (_, media) -> text.isNotBlank() && title(media, lang).contains(text.trim(), ignoreCase = true) }
            .map { (id, media) -> entry(req, id, media, lang) }
        return mapOf("result" to 0, "list" to list)
    }

    private fun mediaInfo(req: Request, data: JsonObject, id: String, lang: String): Map<String, Any?> {
        val media = data["media"][id].asObject(JsonObject())
        if (media.isEmpty()) return failure(404, "No media $id.")
        val seasons = media["seasons"].asArray(JsonArray()).map { it.asObject() }.map { season ->
            mapOf(
                "name" to season["name"].asString(), "shortName" to season["shortName"].asString(season["name"].asString()),
                "episodes" to season["episodes"].asArray().map { it.asObject() }.map { episode ->
                    entry(req, episode["id"].asString(), JsonObject(episode.toMap()).put("type", "episode").put("server_id", media["server_id"].asString("")), lang)
                }
            )
        }
        return mapOf("result" to 0, "id" to id, "seasons" to seasons)
    }

    private fun title(media: JsonObject, lang: String) = media["titles"][lang].asString(media["title"].asString(""))

    /** A media as the lists carry it: the data's fields, the title in [lang], its art and its stream URL. */
    private fun entry(req: Request, id: String, media: JsonObject, lang: String): Map<String, Any?> {
        val entry = LinkedHashMap(media.toMap())
        entry.remove("titles")
        entry.remove("seasons")
        val title = title(media, lang)
        entry["id"] = id
        entry["title"] = title
        entry["name"] = title
        entry["icon"] = art(req, "pf-$id", 300, 450)
        entry["storyArt"] = mapOf("_665x375" to art(req, "pf-$id-story", 665, 375))
        entry["interestingMoment"] = mapOf("_665x375" to art(req, "pf-$id-moment", 665, 375))
        entry["artWorkByType"] = mapOf("_550x124" to art(req, "pf-$id-brand", 550, 124))
        media["seasons"].asArray(JsonArray()).size().takeIf { it > 0 }?.let { entry["seasonCount"] = it.toString() }
        entry["media_url"] = "${req.base}/plugflix/play/$id"
        return entry
    }

    /** /plugflix/play/ID: a movie or an episode (a show plays its first episode), handed over the way its server does. */
    fun play(req: Request): Response {
        val id = req.path.removePrefix("/plugflix/play/")
        val data = req.data("plugflix.json")
        val (media, playable) = findPlayable(data["media"].asObject(), id) ?: return notFound()
        val server = data["servers"][media["server_id"].asString("")].asObject(JsonObject())
        val cookie = server["cot_pc"].asString("")
        if (cookie.isNotEmpty() && req.cookie("cot_pc") != cookie) return text("Access denied", status = 403)
        return Media.deliver(req, server["delivery"].asString(""), "pf-$id", playable["runtime"].asLong(600))
    }

    /** The media that [id] names or holds, and what of it plays. */
    private fun findPlayable(medias: JsonObject, id: String): Pair<JsonObject, JsonObject>? {
        medias.keys().forEach { key ->
            val media = medias[key].asObject()
            val episodes = media["seasons"].asArray(JsonArray()).flatMap { it["episodes"].asArray() }.map { it.asObject() }
            if (key == id) return media to (episodes.firstOrNull() ?: media)
            episodes.firstOrNull { it["id"].asString() == id }?.let { return media to it }
        }
        return null
    }
}

object Ccont {

    fun handle(req: Request): Response {
        if (req.path.startsWith("/ccont/play/")) return play(req)
        if (req.path != "/ccont" || req.method != "POST") return notFound()
        val query = try {
            JsonObject(req.body)
        } catch (_: Exception) {
            return json(failure(400, "The request could not be read."))
        }
        val data = req.data("ccont.json")
        val id = query["id"].asString("")
        val item = data["items"][id].asObject(JsonObject())
        val reply = when (query["action"].asString("home")) {
            "home" -> mapOf("result" to 0, "viewType" to "row", "collections" to data["categories"].asArray().map { it.asObject() }.map { category ->
                mapOf("name" to category["name"].asString(), "type" to "folder", "cc_params" to mapOf("action" to "category", "id" to category["id"].asString()))
            })
            "category" -> {
                val category = data["categories"].asArray().map { it.asObject() }.firstOrNull { it["id"].asString() == id }
                if (category == null) failure(404, "No category $id.")
                else mapOf("result" to 0, "viewType" to "grid", "cardType" to "poster",
                    "list" to category["items"].asArray().map { it.asString() }.map { entry(req, it, data["items"][it].asObject()) })
            }
            "media_info" -> if (item.isEmpty()) failure(404, "No item $id.")
            else mapOf("result" to 0, "sec_level" to item["sec_level"].asInt(0), "cot_pc" to item["cot_pc"].asString(""))
            else -> failure(400, "Unknown action.")
        }
        return json(reply)
    }

    private fun entry(req: Request, id: String, item: JsonObject): Map<String, Any?> {
        val mediaInfo = LinkedHashMap(item["mediaInfo"].asObject(JsonObject()).toMap())
        mediaInfo["fanArt"] = art(req, "cc-$id-fan", 1280, 720)
        return mapOf(
            "id" to id, "name" to item["name"].asString(), "type" to "vod", "icon" to art(req, "cc-$id", 300, 450),
            "url" to "${req.base}/ccont/play/$id", "isDirectUrl" to item["isDirectUrl"].asBoolean(false),
            "useContentDetailView" to item["useContentDetailView"].asBoolean(true), "mediaInfo" to mediaInfo
        ) + listOf("liveChatId", "chatInfoId").filter { item.has(it) }.associateWith { item[it].asString() }
    }

    private fun play(req: Request): Response {
        val id = req.path.removePrefix("/ccont/play/")
        val item = req.data("ccont.json")["items"][id].asObject(JsonObject())
        if (item.isEmpty()) return notFound()
        val cookie = item["cot_pc"].asString("")
        if (cookie.isNotEmpty() && req.cookie("cot_pc") != cookie) return text("Access denied", status = 403)
        return Media.deliver(req, item["delivery"].asString(""), "cc-$id", item["mediaInfo"]["runtime"].asLong(10) * 60)
    }
}

object Events {
    private const val STEP_MS = 5 * 60_000L

    /** The events config; an event's "startMin" (minutes from now, on a 5-minute grid) becomes "startTs", ended events are left out. */
    fun handle(req: Request): Response {
        val data = req.data("events.json")
        val now = System.currentTimeMillis()
        val grid = now / STEP_MS * STEP_MS
        val events = data["events"].asArray().map { it.asObject() }.mapNotNull { event ->
            val start = grid + event["startMin"].asLong() * 60_000L
            if (start + event["dura"].asLong(0) * 1000 < now) return@mapNotNull null
            JsonObject(event.toMap()).apply {
                remove("startMin")
                put("startTs", start)
            }
        }
        return json(JsonObject(data.toMap()).put("events", events))
    }
}

object Playlists {

    /** /playlists/NAME.json: the regions with their channels, in the layout of the playlist. */
    fun list(req: Request): Response {
        val name = req.path.removePrefix("/playlists/").removeSuffix(".json")
        val source = req.data("playlists.json")[name].asObject(JsonObject())
        if (source.isEmpty()) return notFound()
        val regions = source["regions"].asObject().keys()
        val channels = channels(req, source)
        val out = LinkedHashMap<String, Any?>()
        out["headers"] = source["headers"].asObject(JsonObject())
        if (source["layout"].asString("") == "flat") {
            out["regions"] = regions.associateWith { source["regions"][it].asObject() }
            out["channels"] = channels.associate { channel ->
                channel["id"].asString() to mapOf("name" to channel["name"].asString(), "logo" to channel["logo"].asString(), "regions" to listOf(channel["region"].asString()))
            }
        } else {
            out["regions"] = regions.associateWith { region ->
                LinkedHashMap(source["regions"][region].asObject().toMap()).apply {
                    put("channels", channels.filter { it["region"].asString() == region }.associate { channel ->
                        channel["id"].asString() to mapOf(
                            "chno" to channel["chno"].asInt(), "name" to channel["name"].asString(), "group" to channel["group"].asString(),
                            "description" to channel["description"].asString(""), "logo" to channel["logo"].asString()
                        )
                    })
                }
            }
        }
        return json(out)
    }

    private fun channels(req: Request, source: JsonObject): List<JsonObject> = source["channels"].asArray().map { it.asObject() }.onEach {
        if (!it.has("logo")) it.put("logo", art(req, "pl-${it["id"].asString()}", 200, 200))
    }

    /** The stream hosts: jmp2.uk/stvp-ID (Samsung), jmp2.uk/plex-ID.m3u8 (Plex), pluto.tv /stitch/hls/channel/ID/master.m3u8. */
    fun stream(req: Request): Response {
        val path = req.path
        val (playlist, id) = when {
            req.host.endsWith("pluto.tv") && path.startsWith("/stitch/hls/channel/") ->
                "pluto" to path.removePrefix("/stitch/hls/channel/").substringBefore('/')
            path.startsWith("/stvp-") -> "samsung" to path.removePrefix("/stvp-")
            path.startsWith("/plex-") -> "plex" to path.removePrefix("/plex-").removeSuffix(".m3u8")
            else -> return notFound()
        }
        val known = req.data("playlists.json")[playlist]["channels"].asArray(JsonArray()).any { it["id"].asString() == id }
        return if (known) Media.hls(req, "pl-$id") else notFound()
    }
}
