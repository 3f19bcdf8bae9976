/*
 * Asks the addon named by the params' addonId for related records. When the returned "list" is
 * non-empty, it builds a folder entry with a localized name holding that list and hands it to
 * AddItemAction on the main dispatcher.
 */
package app.sbox.kmp.moatv.browse

import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.folderName
import app.sbox.kmp.moatv.channels.MenuRepository
import app.sbox.kmp.moatv.playback.PageViewModel
import com.sbox.common.json.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.getString

class FolderListLoader(
    private val params: JsonObject,
    private val viewModel: PlaybackViewModel,
) {

    suspend fun runSuspend(scope: CoroutineScope) {
        val addon = try {
            MenuRepository.getInstance().getAddons()[params.get("addonId").asString()] as PageViewModel
        } catch (e: Exception) {
            PageViewModel()
        }

        val data = addon.loadRelated(params) as JsonObject
        // A "list" that isn't an ArrayList counts as empty, and then no folder is added.
        val list = data.get("list").value() as? ArrayList<*> ?: ArrayList<Any?>()
        if (list.isNotEmpty()) {
            val data = JsonObject()
            data.put("type", "folder")
            data.put("name", getString(Res.string.folderName))
            data.put("list", list)
            // launch doesn't suspend here, so runSuspend returns before AddItemAction has run.
            scope.launch(Dispatchers.Main) {
                AddItemAction(viewModel, data).runSuspend(this)
            }
        }
    }
}
