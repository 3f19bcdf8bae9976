package app.sbox.kmp.moatv.browse

import com.sbox.common.json.JsonObject
import com.sbox.common.storage.ConfigStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The settings the program keeps on this machine. */
object PlatformStorage {
    /** The stored settings (ConfigStore), read from storage off the calling thread. */
    suspend fun loadSettings(): JsonObject = withContext(Dispatchers.IO) { ConfigStore.getInstance() }
}
