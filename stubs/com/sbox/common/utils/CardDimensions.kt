// Stand-in for the maker's common library (com.sbox.common.utils): the window size that the root
// layout measures, and the card, grid and menu sizes, in fixed dp like the layouts' own boxes.
package com.sbox.common.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.sbox.common.json.JsonObject

object CardDimensions {

    /** Window width in dp, as last measured; 0 before the first layout. */
    var width by mutableStateOf(0f)
        private set

    /** Window height in dp, as last measured; 0 before the first layout. */
    var height by mutableStateOf(0f)
        private set

    /** True while the window is at least as wide as it is high. */
    val isLandscape: State<Boolean> = derivedStateOf { width >= height }

    /** Side menu width base on phones and on tablets. */
    val small: Dp = 360.dp
    val large: Dp = 600.dp

    /** Poster, event and archive cards: eight across the window on a 1920x1080 screen (1440 dp). */
    val posterWidth: Double = 180.0

    /** Banner and channel cards: five across that window. */
    val channelWidth: Double = 288.0

    fun updateScreenSize(width: Dp, height: Dp) {
        this.width = width.value
        this.height = height.value
    }

    fun cardWidth(): Dp = posterWidth.dp

    fun bannerWidth(): Dp = channelWidth.dp

    /** The width of the card that [item] is drawn as: posters for vod and series, else banners. */
    fun cardWidth(item: JsonObject): Dp {
        val type = item["type"].asString("").lowercase()
        return when (item["cardType"].asString(type).lowercase()) {
            "poster", "vod", "series" -> cardWidth()
            else -> bannerWidth()
        }
    }

    /** [offset] dp in pixels, for graphics-layer translations. */
    @Composable
    fun ribbonOffset(offset: Float): Float = with(LocalDensity.current) { offset.dp.toPx() }

    /** Milliseconds as hh:mm:ss. */
    fun formatDuration(timeMs: Long): String {
        val seconds = timeMs / 1000
        return "%02d:%02d:%02d".format(seconds / 3600, seconds / 60 % 60, seconds % 60)
    }
}
