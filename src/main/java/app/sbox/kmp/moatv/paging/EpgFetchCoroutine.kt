/*
 * Loads the programme guide for the channel in the owning source's response and appends entries
 * that haven't ended to a shared output list. It tries a stored copy whose expiry sits in
 * CachedPagingSource's cache, falls back to the addon's loadEpg, and normalises entries. It then
 * rewrites the stored copy with a new expiry and filters out finished entries.
 */
package app.sbox.kmp.moatv.paging

import app.sbox.kmp.moatv.channels.MenuRepository
import app.sbox.kmp.moatv.vod.LiveTvViewModel
import com.sbox.common.json.JsonArray
import com.sbox.common.json.JsonObject
import kotlin.time.Clock
import kotlinx.coroutines.CoroutineScope

internal class EpgFetchCoroutine(
    private val owner: CachedPagingSource,
    private val output: ArrayList<JsonObject>
) {
    suspend fun runFetch(scope: CoroutineScope) {
        val epgId = owner.response.get("epgId").asString("")
        val channelId = owner.response.get("id").asString("")

        // Both ids are required: the epg id keys the cache and the stored file, and the channel id
        // tags entries. A missing one reads as an empty string and ends the fetch.
        if (channelId.isEmpty() || epgId.isEmpty()) return

        try {
            // An unknown addon id, or an addon that isn't a LiveTvViewModel, throws here. The
            // outer catch then ends the fetch with output untouched.
            val contentProvider =
                MenuRepository.getInstance()
                    .getAddons()[owner.response.get("addonId").asString()]!! as LiveTvViewModel

            val cacheKey = "${CachedPagingSource.cacheKeyPrefix(owner)}/$epgId"
            // The cache maps the epg id to an expiry in epoch millis, and a missing entry reads as
            // 0. Example: an expiry of 2,000 is valid at now 1,000 but not at now 2,000.
            val cacheTime = CachedPagingSource.getCache().get(epgId).asString("0").toLong()
            val cacheValid = cacheTime > Clock.System.now().toEpochMilliseconds()
            val programs = ArrayList<JsonObject>()
            var epgData: JsonObject = JsonObject()

            // Load from cache
            if (cacheValid && com.sbox.common.utils.AppStorage.getInstance().contains(cacheKey)) {
                try {
                    val fileData = com.sbox.common.utils.AppStorage.getInstance().readBytes(cacheKey)
                    epgData =
                        JsonObject(
                            try {
                                // Stored bytes are normally encoded. If decoding throws, they are
                                // read as plain UTF-8 text. If that fails to parse, epgData stays
                                // empty and the addon is asked instead.
                                com.sbox.common.utils.ContentDecoder.getInstance().decode(fileData)
                            } catch (e: Exception) {
                                fileData.decodeToString()
                            }
                        )
                } catch (_: Exception) {
                }
            }

            // Fetch from addon if needed
            if (!cacheValid || epgData.isEmpty()) {
                try {
                    epgData = contentProvider.loadEpg(owner.response)
                } catch (_: Exception) {
                }
            }

            // Process epgData
            try {
                val progs = epgData.get("progs").asArray(JsonArray())
                // With epg_type 1, each entry gets startUtcMs and endUtcMs parsed from its start
                // and stop strings and is tagged with the channel id. A bad entry is skipped on
                // its own.
                if (contentProvider.getSettings().get("epg_type").asInt(0) == 1) { // start/stop are date strings, converted to UTC millis
                    progs.forEach { v ->
                        try {
                            val prog: JsonObject = v.asObject()
                            val start: String = prog.get("start").asString()
                            val stop: String = prog.get("stop").asString()
                            prog.put(
                                "startUtcMs",
                                com.sbox.common.utils.DateFormatter.parse(
                                    start,
                                    "yyyyMMddHHmmss Z"
                                )
                            )
                            prog.put(
                                "endUtcMs",
                                com.sbox.common.utils.DateFormatter.parse(
                                    stop,
                                    "yyyyMMddHHmmss Z"
                                )
                            )
                            prog.put("channelId", channelId)
                            programs.add(prog)
                        } catch (_: Exception) {
                        }
                    }
                } else {
                    // For any other epg_type, entries are kept as delivered, so the filter below
                    // relies on an endUtcMs the addon already supplied.
                    progs.forEach { v ->
                        try {
                            val prog = v.asObject()
                            programs.add(prog)
                        } catch (_: Exception) {
                        }
                    }
                }

                // Only a non-empty guide is stored. This also runs after a cache hit, rewriting
                // the file and moving the expiry to now plus 21,600,000 ms, which is six hours.
                if (programs.isNotEmpty()) {
                    epgData.put("chId", channelId)
                    try {
                        com.sbox.common.utils.AppStorage.getInstance().writeFile(
                            cacheKey,
                            com.sbox.common.utils.ContentDecoder.getInstance().encode(epgData.toJsonString())
                        )
                        CachedPagingSource.getCache().put(epgId, Clock.System.now().toEpochMilliseconds() + 6 * 3600 * 1000L)
                    } catch (_: Exception) {
                    }
                }
            } catch (_: Exception) {
            }

            // Filter out past programs and add to output
            val currentTimeMs = Clock.System.now().toEpochMilliseconds()
            // An entry is kept only if it ends after now: at now 1,000, an entry ending at 1,000
            // is dropped and one ending at 1,001 is kept.
            programs.forEach { v ->
                try {
                    if (v.get("endUtcMs").asLong() > currentTimeMs) output.add(v)
                } catch (_: Exception) {
                }
            }
        } catch (_: Exception) {
        }
    }
}
