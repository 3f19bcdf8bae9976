/*
 * Builds a playback page's action menu by appending JsonObject entries to viewModel.items, each
 * with an id from PlaybackAction, type "action" and an IconState holding an icon and a localized
 * label under "data". A watch entry comes first unless contentType is "season" or "series". Then,
 * if the addon found by the params' addonId says the record can be saved, one favourite entry
 * follows, and MenuRepository.canHandle(params) decides whether it adds or removes.
 */
package app.sbox.kmp.moatv.browse

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.FavoriteBorder
import androidx.compose.material.icons.rounded.PlayCircleOutline
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.addFavorite
import moatv.composeapp.generated.resources.removeFavorite
import moatv.composeapp.generated.resources.watchNow
import app.sbox.kmp.moatv.channels.MenuRepository
import app.sbox.kmp.moatv.model.IconState
import app.sbox.kmp.moatv.playback.PageViewModel
import com.sbox.common.json.JsonObject
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.compose.resources.getString

/**
 * 异步加载有效的功能菜单项
 */
class ActionMenuLoader(
    private val contentType: String,
    private val viewModel: PlaybackViewModel,
    private val params: JsonObject,
) {

    suspend fun runSuspend(scope: CoroutineScope) {
        // Seasons and series get no watch entry, while every other contentType, an empty one
        // included, does.
        if(contentType!= "season" && contentType!="series"){
            //add watch menu item
            val data = JsonObject()
            data.put("id", PlaybackAction.WatchNow)
            data.put("type", "action")
            val watch = IconState()
            watch.setVector(Icons.Rounded.PlayCircleOutline)
            watch.setText(getString(Res.string.watchNow))
            data.put("data", watch)
            viewModel.items.add(data)
        }
        // A missing addonId, an absent addon or one that isn't a PageViewModel throws inside the
        // cast and falls back to a fresh PageViewModel, so the save check below still runs.
        val addon = try {
            MenuRepository.getInstance().getAddons()[params.get("addonId").asString()]  as PageViewModel
        } catch (e: Exception) {
            PageViewModel()
        }
        if (addon.canSave(params)) {
            val data = JsonObject()
            data.put("type", "action")
            val isFavExist = MenuRepository.getInstance()
                .canHandle(params)
            // When canHandle returns false the entry offers AddFav with a filled heart; otherwise
            // it offers DeleteFav with an outlined heart.
            if (!isFavExist) {
                data.put("id", PlaybackAction.AddFav)
                val watch = IconState()
                watch.setVector(Icons.Rounded.Favorite)
                watch.setText(getString(Res.string.addFavorite))
                data.put("data", watch)
                viewModel.items.add(data)
            } else {
                data.put("id", PlaybackAction.DeleteFav)
                val watch = IconState()
                watch.setVector(Icons.Rounded.FavoriteBorder)
                watch.setText(getString(Res.string.removeFavorite))
                data.put("data", watch)
                viewModel.items.add(data)
            }
        }
    }
}
