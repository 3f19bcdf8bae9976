/*
 * Renders one catalog item, given as a JsonObject, as a poster tile: a 2:3 cropped image with an
 * optional favorite badge and a fading progress overlay, plus a single-line centered title below
 * it. The title comes from "name" or "title", with special menu keys swapped for localized
 * strings, and pickImage supplies the image URL through a fallback chain. Watching progress lives
 * on the item itself under "WatchingData", so the card and ProgressLoader share one ProgressState
 * object. The loader's effect restarts whenever that progress value changes, and the overlay shows
 * only while the progress is not -1.
 */
package app.sbox.kmp.moatv.card

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.all
import moatv.composeapp.generated.resources.favorites
import moatv.composeapp.generated.resources.history
import app.sbox.kmp.moatv.channels.MenuRepository
import app.sbox.kmp.moatv.model.ProgressState
import app.sbox.kmp.moatv.theme.AppColors
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.coil3.CoilImage
import com.sbox.common.json.JsonObject
import com.sbox.common.utils.CardDimensions
import com.sbox.common.utils.TextStyles
import org.jetbrains.compose.resources.stringResource

/**
 * Only the image area reacts to clicks, and only when isClickable is true; the title text below
 * never receives clicks.
 */
@Composable
fun PosterCard(
    item: JsonObject,
    isSelected: Boolean,
    isClickable: Boolean,
    onClick: () -> Unit
) {
    val favorites = stringResource(Res.string.favorites)
    val history = stringResource(Res.string.history)
    val all = stringResource(Res.string.all)
    // Keyed on the item and the three localized strings, so the label is recomputed when the
    // locale changes; for example, an item with an empty name and the title "*fav" shows the
    // localized favorites string.
    val title = remember(item, favorites, history, all) {
        var label = item.get("name").asString("")
        // An empty name falls back to title; if both are empty the label stays empty, and the else
        // branch passes it through unchanged.
        if (label.isEmpty()) {
            label = item.get("title").asString("")
        }
        // Special menu keys are shown with their localized labels
        when (label) {
            "*fav" -> {
                favorites
            }
            "*hist" -> {
                history
            }
            "*" -> {
                all
            }
            else -> {
                label
            }
        }
    }
    // The favorite flag is computed once per item from the repository's canHandle result; it is
    // held in state but is only re-read when a different item is passed in.
    val isFavorite = remember(item) {
        mutableStateOf(MenuRepository.getInstance().canHandle(item))
    }

    // Watching progress stored on the item; created and attached when missing or invalid
    val status = try {
        // Any failure here, whether the lookup throws or require rejects a value of another type,
        // lands in the catch.
        val value = item.get("WatchingData").value()
        require(value is ProgressState) { "Value is not of type ${ProgressState::class.simpleName}: $value" }
        value
    } catch (e: Exception) {
        // The fresh ProgressState is stored back on the item, so later recompositions read this
        // same object instead of creating a new one.
        ProgressState().also { item.put("WatchingData", it) }
    }
    // Keyed on progress, so each change of the value cancels the running loader coroutine and
    // starts a new one for the same status and item.
    LaunchedEffect(status.progress) { ProgressLoader(status, item)(this) }



    Box(
        modifier = Modifier
            ,
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .width(CardDimensions.cardWidth())
                .wrapContentHeight()
                .padding(4.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // aspectRatio is width over height, so 0.6666667 gives a 2:3 portrait poster; a box
            // 120 dp wide becomes 180 dp tall.
            Box(
                modifier = Modifier
                    .aspectRatio(0.6666667f)
                    .clip(RoundedCornerShape(8.dp)),
                contentAlignment = Alignment.TopStart
            ) {
                // The loading slot draws nothing, so the faint muted background is what shows
                // until the image arrives or when the URL is empty.
                CoilImage(
                    imageModel = {
                        pickImage(item)
                    },
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(RoundedCornerShape(8.dp))
                        .background(AppColors.textWhiteMuted.copy(alpha = 0.1f))
                        .clickable(
                            enabled = isClickable,
                        ) { onClick() },
                    imageOptions = ImageOptions(
                        contentScale = ContentScale.Crop,
                    ),
                    loading = { },
                )
                // Drawn after the image inside the same Box, so the badge sits on top of it in the
                // top-right corner.
                if (isFavorite.value) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(5.dp),
                            contentAlignment = Alignment.TopEnd
                        ) {
                            Icon(
                                painter = rememberVectorPainter(Icons.Rounded.Favorite),
                                contentDescription = "Alarm",
                                modifier = Modifier
                                    .size(35.dp)
                                    .padding(3.dp)
                                    .clip(CircleShape)
                                    .background(Color.Black.copy(alpha = 0.8f))
                                    .padding(4.dp),
                                tint = AppColors.textWhiteMuted
                            )
                        }
                }

                // The overlay fades in and out as progress moves to or from -1, and the content
                // lambda's AnimatedVisibilityScope is handed to PosterCardContent.
                androidx.compose.animation.AnimatedVisibility(
                    visible = status.progress != -1.0f,
                    enter = fadeIn(),
                    exit = fadeOut()
                ) {
                            PosterCardContent(status).Content(this)
                }
            }

            // Long titles are cut to one line with an ellipsis, and the font size goes through
            // TextStyles.scaledSp rather than a fixed sp value.
            Text(
                text = title,
                modifier = Modifier
                    .padding(start = 4.dp, top = 4.dp)
                    .fillMaxWidth(),
                color = AppColors.textWhiteMuted,
                fontSize = TextStyles.scaledSp(12),
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}

/**
 * Returns the first non-empty URL among icon, thumb and the nested boxarts _342x684 entry, or an
 * empty string when none is found.
 */
private fun pickImage(item: JsonObject) : String {
    var url = item.get("icon").asString("")
    if (url.isEmpty()) {
        url = item.get("thumb").asString("")
    }
    if (url.isEmpty()) {
        // Boxarts is read without a default, so a missing key or a wrong type may throw; the catch
        // turns any such failure into an empty string.
        url = try {
            item.get("boxarts").get("_342x684").asString()
        } catch (e: Exception) {
            ""
        }
    }
    return url
}
