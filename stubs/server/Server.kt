// Stand-in for the outside servers the app talks to, which are not to be had: the maker's account
// (licence) server, its EPG host, an Xtream-codes panel, Plugflix, the ccont addon server, the
// sports-events host, the Samsung/Plex/Pluto playlist hosts, TMDB, the YouTube player endpoint,
// the goblin CMS with its report upload, and the stream hosts behind them. One HTTP server (the
// JDK's com.sun.net.httpserver) on the address that the "hostMap" of native-settings.json sends
// every host to; it tells the hosts named in the code apart by the Host header the HTTP stand-ins
// keep, the others by path. The answers are worked out from the data files in stubs/server/data
// (-Dmoatv.serverData=folder names another folder), with the keys of the same settings file.
// Start: mvn -B -q compile exec:java -Dmain.class=moatv.standin.ServerKt
package moatv.standin

import com.sbox.common.json.JsonArray
import com.sbox.common.json.JsonObject
import com.sbox.common.utils.CryptoUtils
import com.sbox.common.utils.NativeUtils
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO

/** One request as the handlers read it. */
class Request(private val exchange: HttpExchange) {
    val method: String = exchange.requestMethod.uppercase()
    val path: String = exchange.requestURI.rawPath
    val rawQuery: String = exchange.requestURI.rawQuery ?: ""
    val query: Map<String, String> = parseQuery(rawQuery, decode = true)

    /** The host named in the request (the Host header without its port), lower case. */
    val host: String = (exchange.requestHeaders.getFirst("Host") ?: "").substringBeforeLast(':').lowercase()

    /** This server as the client reached it, e.g. "http://127.0.0.1:18080": the base of the URLs it hands out. */
    val base: String = exchange.localAddress.let { "http://${it.address.hostAddress}:${it.port}" }

    val remoteIp: String = exchange.remoteAddress.address.hostAddress

    val body: String by lazy { exchange.requestBody.readBytes().decodeToString() }

    fun header(name: String): String = exchange.requestHeaders.getFirst(name) ?: ""

    /** The value of cookie [name] in the Cookie header, or "". */
    fun cookie(name: String): String = header("Cookie").split(';').map { it.trim() }
        .firstOrNull { it.startsWith("$name=") }?.substringAfter('=') ?: ""

    /** The data file [name] with "{base}" in its text replaced by this server's address. */
    fun data(name: String): JsonObject = JsonObject(File(StandinServer.dataDir(), name).readText().replace("{base}", base))
}

class Response(
    val status: Int,
    val body: ByteArray,
    val type: String,
    val headers: Map<String, String> = emptyMap()
)

fun json(value: Any, status: Int = 200): Response = text(jsonText(value), "application/json", status)

/** The JSON text of an object or list (JsonObject, JsonArray, Map or List). */
fun jsonText(value: Any): String = when (value) {
    is JsonObject -> value.toJsonString()
    is JsonArray -> value.toJsonString()
    is Map<*, *> -> JsonObject(value.mapKeys { it.key.toString() }).toJsonString()
    is List<*> -> JsonArray(value.toMutableList()).toJsonString()
    else -> throw IllegalArgumentException("no JSON object or list: $value")
}

fun text(body: String, type: String = "text/plain", status: Int = 200): Response =
    Response(status, body.toByteArray(), "$type; charset=utf-8")

fun notFound(what: String = "not found"): Response = text(what, status = 404)

fun parseQuery(query: String, decode: Boolean): Map<String, String> = query.removePrefix("?").split('&')
    .filter { it.isNotEmpty() }
    .associate { part ->
        val key = part.substringBefore('=')
        val value = part.substringAfter('=', "")
        if (decode) URLDecoder.decode(key, Charsets.UTF_8) to URLDecoder.decode(value, Charsets.UTF_8)
        else key to value
    }

/** The cipher keys that the settings file gives [api] ("bmx", "oass", "xtream", "plugflix"). */
class Keys(api: String) {
    private val info = JsonObject(NativeUtils.nativeCall(JsonObject().put("api", api).put("func", "cInfo").toJsonString()))
    val inKey = info["iKey"].asString("")
    val inIv = info["iIv"].asString("")
    val outKey = info["oKey"].asString(inKey)
    val outIv = info["oIv"].asString(inIv)

    /** Reads what a client sent: encrypted with the "i" pair. */
    fun decrypt(text: String): String = CryptoUtils.getInstance().decrypt(text, inKey, inIv)

    /** Writes what the client reads: encrypted with the "o" pair. */
    fun encrypt(text: String): String = CryptoUtils.getInstance().encrypt(text, outKey, outIv)
}

/** Stand-in stream bodies (HLS playlists of blank segments) and placeholder art. */
object Media {
    private const val SEGMENT_SECONDS = 10

    /**
     * A live playlist whose window moves with the clock, or a whole one of [durationSecs] seconds;
     * with [audio] or [subtitles] track names, the master playlist that offers them beside it.
     */
    fun hls(req: Request, name: String, durationSecs: Long? = null, audio: List<String> = emptyList(), subtitles: List<String> = emptyList()): Response {
        if (durationSecs != null && (audio.isNotEmpty() || subtitles.isNotEmpty())) {
            val media = "${req.base}/hls/vod/$name.m3u8?d=$durationSecs"
            val master = arrayListOf("#EXTM3U")
            audio.forEachIndexed { i, track -> master += "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"$track\",DEFAULT=${if (i == 0) "YES" else "NO"},URI=\"$media\"" }
            subtitles.forEach { track -> master += "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"sub\",NAME=\"$track\",DEFAULT=NO,URI=\"$media\"" }
            master += "#EXT-X-STREAM-INF:BANDWIDTH=1000000" + (if (audio.isEmpty()) "" else ",AUDIO=\"aud\"") + (if (subtitles.isEmpty()) "" else ",SUBTITLES=\"sub\"")
            master += media
            return text(master.joinToString("\n", postfix = "\n"), "application/vnd.apple.mpegurl")
        }
        val lines = arrayListOf("#EXTM3U", "#EXT-X-VERSION:3", "#EXT-X-TARGETDURATION:$SEGMENT_SECONDS")
        if (durationSecs == null) {
            val sequence = System.currentTimeMillis() / 1000 / SEGMENT_SECONDS
            lines += "#EXT-X-MEDIA-SEQUENCE:$sequence"
            for (n in sequence until sequence + 3) lines += listOf("#EXTINF:$SEGMENT_SECONDS.0,", "${req.base}/hls/seg/$name/$n.ts")
        } else {
            lines += listOf("#EXT-X-MEDIA-SEQUENCE:0", "#EXT-X-PLAYLIST-TYPE:VOD")
            val count = ((durationSecs + SEGMENT_SECONDS - 1) / SEGMENT_SECONDS).coerceAtLeast(1)
            for (n in 0 until count) {
                val length = minOf(SEGMENT_SECONDS.toLong(), durationSecs - n * SEGMENT_SECONDS).coerceAtLeast(1)
                lines += listOf("#EXTINF:$length.0,", "${req.base}/hls/seg/$name/$n.ts")
            }
            lines += "#EXT-X-ENDLIST"
        }
        return text(lines.joinToString("\n", postfix = "\n"), "application/vnd.apple.mpegurl")
    }

    /** /hls/live/NAME.m3u8, /hls/vod/NAME.m3u8?d=SECONDS[&audio=A,B&subs=C] and their segments (MPEG-TS null packets). */
    fun handle(req: Request): Response {
        val parts = req.path.removePrefix("/hls/").split('/')
        return when {
            parts.size == 2 && parts[0] == "live" -> hls(req, parts[1].removeSuffix(".m3u8"))
            parts.size == 2 && parts[0] == "vod" -> hls(req, parts[1].removeSuffix(".m3u8"), req.query["d"]?.toLongOrNull() ?: 600,
                tracks(req.query["audio"]), tracks(req.query["subs"]))
            parts.size == 3 && parts[0] == "seg" -> Response(200, nullPackets(), "video/mp2t")
            else -> notFound()
        }
    }

    /**
     * A play URL as the addons' stream servers hand it over: "redirect" answers 302 to the playlist,
     * "html" a page holding the playlist's URL encrypted (see Xtream.encryptedPage), anything else
     * the playlist itself. [seconds] null is a live stream; [audio] and [subtitles] name its tracks.
     */
    fun deliver(req: Request, delivery: String, name: String, seconds: Long?, audio: List<String> = emptyList(), subtitles: List<String> = emptyList()): Response {
        val url = if (seconds == null) "${req.base}/hls/live/$name.m3u8" else "${req.base}/hls/vod/$name.m3u8?d=$seconds" +
            (if (audio.isEmpty()) "" else "&audio=" + URLEncoder.encode(audio.joinToString(","), "UTF-8")) +
            (if (subtitles.isEmpty()) "" else "&subs=" + URLEncoder.encode(subtitles.joinToString(","), "UTF-8"))
        return when (delivery) {
            "redirect" -> Response(302, ByteArray(0), "text/plain", mapOf("Location" to url))
            "html" -> Xtream.encryptedPage(url)
            else -> hls(req, name, seconds, audio, subtitles)
        }
    }

    private fun tracks(names: String?): List<String> = names?.split(',')?.filter { it.isNotBlank() } ?: emptyList()

    private fun nullPackets(): ByteArray = ByteArray(188 * 8) { i ->
        when (i % 188) {
            0 -> 0x47
            1 -> 0x1F
            2 -> 0xFF.toByte().toInt()
            3 -> 0x10
            else -> 0xFF.toByte().toInt()
        }.toByte()
    }

    /** /img/NAME.png?w=&h=: a solid placeholder, its colour taken from the name. */
    fun image(req: Request): Response {
        val width = req.query["w"]?.toIntOrNull()?.coerceIn(1, 1920) ?: 300
        val height = req.query["h"]?.toIntOrNull()?.coerceIn(1, 1080) ?: 450
        val hue = (req.path.hashCode() and 0xFFFF) / 65535f
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color.getHSBColor(hue, 0.45f, 0.55f)
        g.fillRect(0, 0, width, height)
        g.dispose()
        val out = ByteArrayOutputStream()
        ImageIO.write(image, "png", out)
        return Response(200, out.toByteArray(), "image/png")
    }
}

object StandinServer {
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** Prints one line per request (set by main). */
    var verbose = false

    fun dataDir(): File = File(System.getProperty("moatv.serverData") ?: "stubs/server/data")

    /** The "host:port" that the settings' hostMap sends every host to ("*"): where this server listens. */
    private fun settingsAddress(): String = NativeUtils.settings()["hostMap"]["*"].asString()

    fun settingsPort(): Int = settingsAddress().substringAfterLast(':').toInt()

    @Synchronized
    fun start(port: Int = settingsPort()): HttpServer {
        stop()
        val http = HttpServer.create(InetSocketAddress(settingsAddress().substringBeforeLast(':'), port), 0)
        val threads = Executors.newFixedThreadPool(8) { r -> Thread(r, "standin-server").apply { isDaemon = true } }
        http.executor = threads
        http.createContext("/") { exchange ->
            val response = try {
                route(Request(exchange))
            } catch (e: Exception) {
                text("server error: $e", status = 500)
            }
            if (verbose) println("${exchange.requestMethod} ${exchange.requestHeaders.getFirst("Host")} ${exchange.requestURI} -> ${response.status}")
            response.headers.forEach { (name, value) -> exchange.responseHeaders.add(name, value) }
            exchange.responseHeaders.add("Content-Type", response.type)
            exchange.sendResponseHeaders(response.status, if (response.body.isEmpty()) -1 else response.body.size.toLong())
            exchange.responseBody.use { it.write(response.body) }
        }
        http.start()
        server = http
        executor = threads
        return http
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    private fun route(req: Request): Response {
        val path = req.path
        return when {
            req.host == "api.themoviedb.org" -> Tmdb.handle(req)
            req.host == "www.youtube.com" || req.host == "youtube.com" -> YouTube.handle(req)
            req.host == "jmp2.uk" || req.host.endsWith("pluto.tv") -> Playlists.stream(req)
            path.startsWith("/bmx/") || path.startsWith("/oass/") -> LicenceServer.handle(req)
            path.startsWith("/epg/") -> Xtream.epgHost(req)
            path == "/player_api.php" || path == "/tapi.php" -> Xtream.api(req)
            path.substringAfter('/').substringBefore('/') in Xtream.STREAM_TYPES -> Xtream.stream(req)
            path == "/api/app/v1/sanf" -> Plugflix.api(req)
            path.startsWith("/plugflix/play/") -> Plugflix.play(req)
            path.startsWith("/ccont") -> Ccont.handle(req)
            path.startsWith("/events") -> Events.handle(req)
            path.startsWith("/playlists/") -> Playlists.list(req)
            path.startsWith("/goblin/") -> Goblin.handle(req)
            path.startsWith("/hls/") -> Media.handle(req)
            path.startsWith("/img/") -> Media.image(req)
            else -> notFound()
        }
    }
}

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toIntOrNull() ?: StandinServer.settingsPort()
    StandinServer.verbose = true
    StandinServer.start(port)
    println("Stand-in server on port $port, data in ${StandinServer.dataDir().absolutePath}")
    Thread.currentThread().join()
}
