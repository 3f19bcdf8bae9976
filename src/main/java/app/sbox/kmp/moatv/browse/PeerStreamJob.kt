package app.sbox.kmp.moatv.browse

import app.sbox.kmp.moatv.api.ApiClient2
import app.sbox.kmp.moatv.api.ReportViewModel
import app.sbox.kmp.moatv.channels.MenuRepository
import app.sbox.kmp.moatv.playback.PageViewModel
import com.sbox.common.json.JsonObject
import io.ktor.http.Url
import kotlin.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Resolves a play request before it is handed to the player.
 *
 * The "goblin" client is asked for the item's URL. A `peer://` URL is resolved
 * by connecting to the peer, and the answer is turned into a Cronet / QUIC
 * request. Otherwise the item's addon resolves the request, and if that gives
 * nothing either, the untouched request is used. The result is posted to the
 * owner as a "playReady" message.
 */
public class PeerStreamJob(
  private val request: JsonObject,
  private val owner: PlayerViewModel
) {
  public suspend fun invokeOn(scope: CoroutineScope) {
    MenuRepository.getInstance().dispatchReset(request)
    scope.launch(Dispatchers.Main) {
      owner.loading = true
      if (owner.searchQuery.equals("*hist", ignoreCase = true)) {
        owner.findChannelIndex("*hist")
      }
    }
    // Cleared first so the report never reads "chId" or "dsn" left over from an earlier play.
    ApiClient2.peerPlay.clear()
    // Any exception in the peer path, such as a missing "goblin" client, a missing field or a bad
    // URL, yields an empty object, so the addon is tried next.
    val d = run {
      try {
        val client = MenuRepository.getInstance().apiClients["goblin"]!! as ApiClient2
        val rr = client.getPeerUrl(request)
        val url = rr.get("url").asString()
        if (!url.startsWith("peer://", ignoreCase = true)) {
          JsonObject()
        } else {
          val u = Url(url)
          val host = u.host
          // Throws when the URL has fewer than three path segments; the outer catch turns that
          // into the addon fallback.
          val chId = u.pathSegments.getOrNull(2)!!
          val key = rr.get("peerKey").asString()
          val r = client.connect(chId, key)
          // An empty connect answer also falls back to the addon.
          if (!r.isNotEmpty()) JsonObject() else {
            val port = r.get("port").asInt()
            val peerUrl = r.get("url").asString()
            val vu = Url(peerUrl)

            // A failed report does not stop playback
            try {
              ApiClient2.peerPlay.put("chId", request.get("id").asString())
              ApiClient2.peerPlay.put("dsn", host)
              val reporter: ReportViewModel = ApiClient2.reporter
              reporter.reportEvent(
                ApiClient2.peerPlay.get("chId").asString(),
                ApiClient2.peerPlay.get("dsn").asString(),
                1
              )
              ApiClient2.peerPlay.put("startMs", Clock.System.now().toEpochMilliseconds())
            } catch (e: Exception) {
            }

            JsonObject().apply {
              put("url", peerUrl)
              put("useCronet", true)
              put("isP2p", true)
              put("dsn", host)
              put("param", JsonObject().apply {
                set("QUIC", JsonObject().apply {
                  set("internal_port", port)
                })
              })
              put("quicHint", JsonObject().apply {
                set("host",            vu.host)
                set("port",            vu.port)
                set("alternatePort",   vu.port)
              })
            }
          }
        }
      } catch (e: Exception) {
        JsonObject()
      }
    }

    val e = if (d.isEmpty()) {
      try {
        val addon: PageViewModel = MenuRepository.getInstance().getAddons()[request.get("addonId").asString()]!!
        addon.resolvePlayUrl(request)
      } catch (ex: Exception) {
        JsonObject()
      }
    } else d

    // With neither a peer nor an addon result, the request is played as it came in.
    val resolved = if (e.isEmpty()) request else e
    scope.launch(Dispatchers.Main) {
      // Always cleared, whichever path produced the result.
      owner.loading = false
      owner.dataSource.send(JsonObject().apply {
        put("type", "playReady")
        put("content", resolved)
      })
    }
  }
}
