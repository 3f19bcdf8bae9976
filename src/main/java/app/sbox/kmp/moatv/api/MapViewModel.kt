package app.sbox.kmp.moatv.api

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sbox.common.json.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The peer channel table of the goblin CMS: for each channel hash (MD5 of its credential-free
 * url), the provider index that serves it; index 0 means no peer serves it.
 */
class MapViewModel : ViewModel() {
    val cache = Table()

    /**
     * Reads the channel list ("chlist") for the menu's [homeInfo] (cmsHost, p2pUb) in the
     * background: its "main" becomes [ApiClient2.mainConfig]'s, its "list" this table.
     */
    fun refresh(client: ApiClient2, homeInfo: JsonObject) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val reply = JsonObject(client.getChannelList(homeInfo))
                if (reply.get("result").asInt(-1) != 0) return@launch
                ApiClient2.mainConfig.put("main", reply.get("main").asObject())
                cache.fill(reply.get("list").asArray().map { it.asObject() })
            } catch (_: Exception) {
            }
        }
    }

    class Table {
        private val indexes = HashMap<String, Int>()

        @Synchronized
        fun hasEntry(hash: String): Boolean = indexes.containsKey(hash)

        @Synchronized
        fun fetchIndex(hash: String): Int? = indexes[hash]

        @Synchronized
        fun fill(channels: List<JsonObject>) {
            indexes.clear()
            channels.forEach { indexes[it.get("hash").asString()] = it.get("provider_id").asInt(0) }
        }
    }
}
