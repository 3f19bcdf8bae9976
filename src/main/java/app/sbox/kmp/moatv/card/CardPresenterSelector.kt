/*
 * Picks which card composable to render for a JSON item and passes the layout flags and click
 * handler through unchanged; any value that matches no branch renders a BannerCard.
 */
package app.sbox.kmp.moatv.card

import androidx.compose.runtime.Composable
import com.sbox.common.json.JsonObject

/**
 * Simple dispatcher for CardPresenter presenters.
 */
@Composable
fun CardPresenterSelector(
    data: JsonObject,
    isLandscape: Boolean = false,
    hasNextRow: Boolean = true,
    onClick: () -> Unit
) {
    val type = data.get("type").asString("").lowercase()
    // The lowercased type is given as the default for cardType, and both values are lowercased, so
    // matching ignores case; for example, type "VOD" with no cardType gives "vod" and a
    // PosterCard.
    val cardType = data.get("cardType").asString(type).lowercase()
    when (cardType) {
        "action" -> ActionCard(data, isLandscape, hasNextRow, onClick)
        "dvr" -> DvrCard(data, isLandscape, hasNextRow, onClick)
        "event", "cast" -> EventCard(data, isLandscape, hasNextRow, onClick)
        "poster", "vod", "series" -> PosterCard(data, isLandscape, hasNextRow, onClick)
        "folder" -> GenreCard(data, isLandscape, hasNextRow, onClick)
        "evtsub" -> EventSubCard(data, isLandscape, hasNextRow, onClick)
        else -> BannerCard(data, isLandscape, hasNextRow, onClick)
    }
}
