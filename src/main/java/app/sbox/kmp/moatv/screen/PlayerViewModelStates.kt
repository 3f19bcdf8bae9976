package app.sbox.kmp.moatv.screen

import app.sbox.kmp.moatv.browse.PlayerViewModel
import com.sbox.common.json.JsonObject

/** Hands the player the stream at [url]; an empty url (a channel its addon resolves) plays nothing. */
fun PlayerViewModel.setDataSource(url: String) {
    if (url.isNotEmpty()) dataSource.send(JsonObject().put("type", "playReady").put("content", JsonObject().put("url", url)))
}
