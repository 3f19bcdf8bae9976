/*
 * Loads a record's details from its addon and copies them into the PlaybackViewModel: plot, genre,
 * actor, art, year, a length label and a rating icon. The fetch runs on Dispatchers.IO through
 * AddonFetcher while the app-wide loading flag is set. Its "mediaInfo" object then fills the
 * view-model fields, is merged into the request, and may be saved as a favourite. An exception
 * inside the try ends that work early, yet the flag is still cleared and handleMessage and
 * fetchDetails still run.
 */
package app.sbox.kmp.moatv.browse

import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.rating12
import moatv.composeapp.generated.resources.rating15
import moatv.composeapp.generated.resources.rating18
import moatv.composeapp.generated.resources.ratingAll
import moatv.composeapp.generated.resources.yearFallback
import app.sbox.kmp.moatv.channels.MenuRepository
import app.sbox.kmp.moatv.playback.PageViewModel
import com.sbox.common.json.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.getString

/**
 * 异步加载一条记录的详细信息
 */
class DetailsLoader(
    private val request: JsonObject,
    private val viewModel: PlaybackViewModel,
    private val type: String
) {

    suspend fun runSuspend(scope: CoroutineScope) {
        // Stays an empty JsonObject if the fetch or its cast fails, and fetchDetails then receives
        // that empty object.
        var data = JsonObject()
        try {
            val addon = try {
                MenuRepository.getInstance().getAddons()[request.get("addonId").asString()] as PageViewModel
            }catch (e:Exception){
                PageViewModel()
            }
            AppViewModel.setLoading(true)
            val deferred = scope.async(Dispatchers.IO) {
                AddonFetcher(addon, request).runSuspend(this)
            }
            data = deferred.await() as JsonObject
            AppViewModel.setLoading(false)

            // A missing or non-object mediaInfo becomes an empty object, so every field below
            // takes its default.
            val mediaInfo = data.get("mediaInfo").value() as? JsonObject ?: JsonObject()
            val err = getString(Res.string.yearFallback)
            viewModel.plot = mediaInfo.get("plot").asString("")
            viewModel.genre = mediaInfo.get("genres").asString("")
            viewModel.actor = mediaInfo.get("actor").asString("")
            viewModel.fanArt = mediaInfo.get("fanArt").asString("")
            viewModel.brandArt = mediaInfo.get("brandArt").asString("")
            viewModel.year = mediaInfo.get("year").asString(err)
            viewModel.lengthLabel = if (type =="season") {
                mediaInfo.get("numSeasonsLabel").asString("")
            }else {
               //duration
                val durationMin =  mediaInfo.get("duration").asInt(0)
                if(durationMin>0){
                    val durationHour = durationMin/60
                    if(durationHour>0){
                        "${durationHour}h ${durationMin%60}m"
                    }else{
                        "${durationMin}m"
                    }
                }else{
                    ""
                }
            }
            // -1 marks a missing rating; each listed code maps to its icon and any other code to
            // ratingAll.
            var ratingNum = mediaInfo.get("rating").asInt(-1)
            var icon: DrawableResource
            if(ratingNum!= -1){
                //使用ratings规则
                icon = when(ratingNum){
                123,136,137,977,999,7168->Res.drawable.rating15
                705,976,998->Res.drawable.rating12
                138,706,978,1000,24306->Res.drawable.rating18
                else->Res.drawable.ratingAll
                }
            }else{
                //使用age规则
                ratingNum = mediaInfo.get("age").asInt(0)
                if(ratingNum>=18){
                    icon =  Res.drawable.rating18
                }else if(ratingNum>=15 && ratingNum<18){
                    icon = Res.drawable.rating15
                }else if(ratingNum>=12 && ratingNum<15){
                    icon = Res.drawable.rating12
                }else{
                    icon =  Res.drawable.ratingAll
                }
            }
            viewModel.icon = icon
            // The details join the shown record, which keeps the ids that play and favourites use.
            request.update(mediaInfo)
            if (addon.verifyRecord(request)) {
                //save item in favorite
                viewModel.saveFavorite(request)
            }
        } catch (e: Exception) {
        }
        // Clears the loading flag again, since an exception thrown before the clear inside the try
        // would otherwise leave it set.
        AppViewModel.setLoading(false)
        viewModel.handleMessage(request)
        viewModel.fetchDetails(data)
    }
}
