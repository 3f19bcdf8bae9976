// Stand-in for the outside services the app calls by name, answering from the data files:
// - TMDB (api.themoviedb.org /3/movie/ID/recommendations?api_key=&page=): the movies of the
//   Xtream catalogue (data/xtream.json, their "tmdb" ids) that share a genre with the movie asked
//   for, best matches first, 20 a page; a missing key is refused and an unknown movie is not found.
// - YouTube (www.youtube.com): the home page carries the INNERTUBE_API_KEY (made when the server
//   starts) and visitor data; /youtubei/v1/player with that key answers a known video (the
//   trailers named in data/xtream.json) with its HLS manifest URL, others as unavailable.
// - the goblin CMS (POST /goblin/channel, encrypted with the goblin key and IV of the settings):
//   "chlist" lists the live channels that peers carry (data/goblin.json), each by the MD5 of its
//   credential-free stream URL under the url_base sent; "peerch" with a hash of that list answers
//   the peer's URL and key, "peerch" with "logs" takes the play reports (the report upload); the
//   peer stream itself is /goblin/peer.
package moatv.standin

import com.sbox.common.json.JsonArray
import com.sbox.common.json.JsonObject
import com.sbox.common.utils.CryptoUtils
import com.sbox.common.utils.NativeUtils
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object Tmdb {
    private const val PAGE_SIZE = 20

    fun handle(req: Request): Response {
        if (req.query["api_key"].isNullOrBlank()) {
            return json(mapOf("status_code" to 7, "status_message" to "Invalid API key: You must be granted a valid key.", "success" to false), 401)
        }
        val parts = req.path.split('/')
        if (parts.size != 5 || parts[1] != "3" || parts[2] != "movie" || parts[4] != "recommendations") return notFound()
        val movies = req.data("xtream.json")["movies"].asArray().map { it.asObject() }.filter { it["tmdb"].asString("").isNotEmpty() }
        val movie = movies.firstOrNull { it["tmdb"].asString() == parts[3] }
            ?: return json(mapOf("status_code" to 34, "status_message" to "The resource you requested could not be found.", "success" to false), 404)
        val genres = genres(movie)
        val matches = movies.filter { it !== movie }
            .map { it to genres(it).intersect(genres).size }
            .filter { it.second > 0 }
            .sortedWith(compareByDescending<Pair<JsonObject, Int>> { it.second }.thenByDescending { it.first["info"]["rating"].asString("0").toDouble() })
            .map { (it, _) ->
                mapOf(
                    "id" to it["tmdb"].asInt(), "title" to it["name"].asString(), "media_type" to "movie",
                    "release_date" to it["info"]["releasedate"].asString(""), "vote_average" to it["info"]["rating"].asString("0").toDouble()
                )
            }
        val page = req.query["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        return json(
            mapOf(
                "page" to page, "results" to matches.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE),
                "total_pages" to maxOf(1, (matches.size + PAGE_SIZE - 1) / PAGE_SIZE), "total_results" to matches.size
            )
        )
    }

    private fun genres(movie: JsonObject) = movie["info"]["genre"].asString("").split(',').map { it.trim().lowercase() }.filter { it.isNotEmpty() }.toSet()
}

object YouTube {
    private const val TRAILER_SECONDS = 150L
    private val apiKey = "AIza" + UUID.randomUUID().toString().replace("-", "")

    fun handle(req: Request): Response = when {
        req.path == "/" && req.method == "GET" -> {
            val visitorData = UUID.randomUUID().toString().replace("-", "").take(22)
            val config = JsonObject().put("INNERTUBE_API_KEY", apiKey)
                .put("serviceTrackingParams", listOf(mapOf("service" to "GFEEDBACK", "params" to listOf(mapOf("key" to "visitor_data", "value" to visitorData)))))
            text("<!DOCTYPE html><html><head><title>YouTube</title><script>ytcfg.set(${config.toJsonString()});</script></head><body></body></html>", "text/html")
        }
        req.path == "/youtubei/v1/player" && req.method == "POST" -> player(req)
        else -> notFound()
    }

    private fun player(req: Request): Response {
        if (req.query["key"] != apiKey) {
            return json(mapOf("error" to mapOf("code" to 400, "message" to "API key not valid. Please pass a valid API key.", "status" to "INVALID_ARGUMENT")), 400)
        }
        val videoId = try {
            JsonObject(req.body)["videoId"].asString("")
        } catch (_: Exception) {
            return json(mapOf("error" to mapOf("code" to 400, "message" to "Request contains an invalid argument.", "status" to "INVALID_ARGUMENT")), 400)
        }
        val data = req.data("xtream.json")
        val title = (data["movies"].asArray() + data["series"].asArray())
            .firstOrNull { it["info"]["youtube_trailer"].asString("") == videoId && videoId.isNotEmpty() }?.get("name")?.asString()
            ?: return json(mapOf("playabilityStatus" to mapOf("status" to "ERROR", "reason" to "Video unavailable")))
        return json(
            mapOf(
                "playabilityStatus" to mapOf("status" to "OK"),
                "videoDetails" to mapOf("videoId" to videoId, "title" to "$title (trailer)", "lengthSeconds" to TRAILER_SECONDS.toString()),
                "streamingData" to mapOf("expiresInSeconds" to "21540", "hlsManifestUrl" to "${req.base}/hls/vod/yt-$videoId.m3u8?d=$TRAILER_SECONDS")
            )
        )
    }
}

object Goblin {
    /** The hashes handed out by "chlist", to the stream id they stand for. */
    private val issued = ConcurrentHashMap<String, String>()

    /** The play reports uploaded so far. */
    val reports = CopyOnWriteArrayList<JsonObject>()

    private val apiInfo by lazy { JsonObject(NativeUtils.nativeCall(JsonObject().put("api", "goblin").put("func", "getApiInfo").toJsonString())) }

    fun handle(req: Request): Response = when (req.path) {
        "/goblin/channel" -> channel(req)
        "/goblin/peer" -> Media.hls(req, "peer")
        else -> notFound()
    }

    private fun channel(req: Request): Response {
        val key = apiInfo["key"].asString()
        val iv = apiInfo["iv"].asString()
        val request = try {
            JsonObject(CryptoUtils.getInstance().decrypt(req.body, key, iv))
        } catch (_: Exception) {
            null
        }
        val data = req.data("goblin.json")
        val reply = when {
            request == null -> mapOf("result" to 400, "msg" to "The request could not be read.")
            request["action"].asString("") == "chlist" -> channelList(req, data, request)
            request["action"].asString("") != "peerch" -> mapOf("result" to 400, "msg" to "Unknown action.")
            request.has("logs") -> {
                request["logs"].asArray().forEach { reports.add(it.asObject()) }
                mapOf("result" to 0, "count" to request["logs"].asArray().size())
            }
            else -> peer(data, request)
        }
        return text(CryptoUtils.getInstance().encrypt(jsonText(reply), key, iv))
    }

    private fun channelList(req: Request, data: JsonObject, request: JsonObject): Map<String, Any?> {
        val urlBase = request["url_base"].asString("")
        val provider = data["providerId"].asInt()
        val live = req.data("xtream.json")["live"].asArray().map { it.asObject() }
        val list = if (urlBase.isEmpty()) emptyList() else data["peers"].asArray().map { it.asObject() }.mapNotNull { peer ->
            val channel = live.firstOrNull { it["stream_id"].asString() == peer["stream_id"].asString() } ?: return@mapNotNull null
            val id = channel["stream_id"].asString()
            val hash = md5("$urlBase/live/$id.${channel["container_extension"].asString("ts")}")
            issued[hash] = id
            mapOf("hash" to hash, "provider_id" to provider, "stream_id" to id)
        }
        return mapOf(
            "result" to 0,
            "main" to mapOf("providerId" to provider.toString(), "cmsHost" to req.base.substringAfter("://"), "p2pUb" to urlBase, "disabled" to false),
            "list" to list
        )
    }

    private fun peer(data: JsonObject, request: JsonObject): Map<String, Any?> {
        val id = issued[request["hash"].asString("")]
        if (id == null || request["provider_id"].asInt(-1) != data["providerId"].asInt()) {
            return mapOf("result" to 404, "msg" to "No peer carries this channel.")
        }
        val peer = data["peers"].asArray().first { it["stream_id"].asString() == id }
        return mapOf(
            "result" to 0, "peer_url" to "peer://${peer["dsn"].asString()}/ch/$id",
            "peer_key" to UUID.randomUUID().toString(), "wait_after_hp" to data["waitAfterHp"].asInt(300)
        )
    }

    private fun md5(text: String) = MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
