/*
 * Loads EPG data from an addon and shows its recorded programmes grouped into one folder per
 * calendar day. The addon is found by the settings' "addonId", and loadEpg runs on the IO
 * dispatcher. Folders keep the order in which each day's first recording appears, and each
 * folder's "list" keeps input order. Errors outside the per-item loop end the method silently.
 */
package app.sbox.kmp.moatv.browse

import app.sbox.kmp.moatv.vod.LiveTvViewModel
import app.sbox.kmp.moatv.channels.MenuRepository
import com.sbox.common.json.JsonArray
import com.sbox.common.json.JsonObject
import com.sbox.common.utils.DateFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class RecordingsLoader(
    private val settings: JsonObject,
    private val presenter: TvArchiveViewModel
) {

    suspend fun runSuspend(scope: CoroutineScope) {
        try {
            // A failed lookup or cast to LiveTvViewModel exits through the outer catch before
            // loading is set.
            val addon = MenuRepository.getInstance()
                .getAddons()[settings.get("addonId").asString()] as LiveTvViewModel
            presenter.loading = true
            // The inner catch turns a loadEpg failure into an empty JsonObject, so the await still
            // returns a value.
            val deferred = scope.async(Dispatchers.IO) {
                try {
                    addon.loadEpg(settings, false)
                } catch (e: Exception) {
                    JsonObject()
                }
            }
            val out = deferred.await()

            try {
                presenter.loading = false
                val folders = ArrayList<JsonObject>()
                // date label -> folder entry
                val hash = JsonObject()
                out.get("progs").asArray(JsonArray())
                    .forEach {
                        try {
                            val p = it.asObject()
                            // The match ignores case, so "DVR" counts; a missing type reads as ""
                            // and is skipped.
                            if ("dvr".equals(p.get("type").asString(""), true)) {
                                val ts = p.get("startUtcMs").asLong()
                                val key = DateFormatter.format(ts, "EEE, MMM d, yyyy")
                                var list1: ArrayList<JsonObject>
                                // A thrown lookup or cast means this day has no folder yet, and
                                // the catch branch creates one.
                                try {
                                    // grab existing list if we have one
                                    list1 = hash.get(key).get("list").value() as ArrayList<JsonObject>
                                } catch (e: Exception) {
                                    // add date section if not already there
                                    val o = JsonObject()
                                    // create folder entry
                                    val list2 = ArrayList<JsonObject>()
                                    o.put("type", "folder")
                                    // "date" holds the day as yyyy-MM-dd, while "name" keeps the
                                    // display label used as the key.
                                    o.put("date", DateFormatter.format(ts, "yyyy-MM-dd"))
                                    o.put("name", key)
                                    o.put("list", list2)
                                    hash.put(key, o)

                                    folders.add(o)
                                    // list1 aliases the new folder's list, so the add below lands
                                    // in it.
                                    list1 = list2
                                }
                                // add this item to the list
                                list1.add(p)
                            } else return@forEach
                        } catch (e: Exception) {
                            // A malformed programme is skipped without stopping the rest.
                            return@forEach
                        }
                    }

                // The presenter's list is fully replaced, never merged.
                presenter.items.clear()
                presenter.items.addAll(folders)
            } catch (e: Exception) {
                return
            }
        } catch (e: Exception) {
            return
        }
    }
}
