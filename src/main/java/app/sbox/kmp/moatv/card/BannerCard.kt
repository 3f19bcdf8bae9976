/*
 * Renders one item from a JSON object as a 16:9 thumbnail card with a one-line title underneath,
 * stacking a favorite heart, a fading progress badge and a bottom-right corner tag over the image.
 * The title and the image URL are each picked through a chain of fallbacks over the object's keys.
 * The watching progress is kept inside the item object itself under "WatchingData": it is read on
 * each composition, created and stored there when missing, and handed to WatchingEffect whenever
 * its progress value changes.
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
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.material.icons.rounded.Sensors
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
import moatv.composeapp.generated.resources.live
import moatv.composeapp.generated.resources.upcomingLabel
import app.sbox.kmp.moatv.channels.MenuRepository
import app.sbox.kmp.moatv.model.ProgressState
import app.sbox.kmp.moatv.theme.AppColors
import com.sbox.common.json.JsonObject
import com.sbox.common.utils.CardDimensions
import com.sbox.common.utils.TextStyles

import org.jetbrains.compose.resources.stringResource
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.coil3.CoilImage

/**
 * Can mutate itemObject by writing a new ProgressState into it, and the image is clickable only
 * while filterOverlay is true.
 */
@Composable
fun BannerCard(
    itemObject: JsonObject,
    stretchCard: Boolean,
    filterOverlay: Boolean,
    onItemClick: () -> Unit
) {
    // These strings are resolved during composition so they can key the title calculation, which
    // is then redone if any of them changes, for example on a locale switch.
    val favStrings = stringResource(Res.string.favorites)
    val historyTitleStrings = stringResource(Res.string.history)
    val allTitleStrings = stringResource(Res.string.all)

    // Special placeholder names map to localized titles
    val title = remember(itemObject, favStrings, historyTitleStrings, allTitleStrings) {
        // "name" wins, and "title" is used only when "name" reads as empty (asString("") falls
        // back to ""). For example, name "" and title "*fav" give the label "*fav".
        val name = itemObject.get("name").asString("")
        val label = name.ifEmpty {itemObject.get("title").asString("")}

        // Only the exact markers "*", "*fav" and "*hist" become localized titles, so "*fav" shows
        // the favorites string while "*Fav" or any other text, including an empty one, is shown as
        // it is.
        when (label) {
            "*" -> allTitleStrings
            "*fav" -> favStrings
            "*hist" -> historyTitleStrings
            else -> label
        }
    }

    // The favorite flag is computed with MenuRepository's canHandle and remembered per itemObject,
    // so it is evaluated again only when a different item object is passed in.
    val isFavorite = remember(itemObject) {
        mutableStateOf(
            MenuRepository.getInstance().canHandle(json = itemObject)
        )
    }

    // If reading or casting "WatchingData" throws, a fresh ProgressState is created and stored
    // back into itemObject. Later compositions then cast that same stored instance, which keeps
    // the state the effect below watches.
    val watchingData: ProgressState = try {
        itemObject.get("WatchingData").value() as ProgressState
    } catch (e: Exception) {
        val data = ProgressState()
        itemObject.put("WatchingData", data)
        data
    }

    // Keyed on the progress value, so each change cancels the running effect and starts
    // WatchingEffect again with the state and the item.
    LaunchedEffect(watchingData.progress) {
        WatchingEffect(watchingData, itemObject)
    }

    Box(
        contentAlignment = Alignment.Center
    ) {
        // The width comes from CardDimensions.bannerWidth, and the height follows from the 16:9
        // image plus the title row.
        Column(
            modifier = Modifier
                .width(CardDimensions.bannerWidth())
                .wrapContentHeight()
                .padding(4.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Children here draw in order, each on top of the last: image, heart, progress badge,
            // then the corner tag.
            Box(
                modifier = Modifier
                    .aspectRatio(ratio = 16f / 9f),
                contentAlignment = Alignment.TopStart
            ) {
                // The URL is tried from "icon", then "thumb", then the "_665x375" entry of
                // "interestingMoment". Any exception in that nested lookup gives "". When the
                // image fails to load, an empty box is drawn, so only the faint tinted background
                // shows.
                CoilImage(
                    imageModel = {
                        // Falls back from icon to thumb to the interesting moment image
                        var icon = itemObject.get("icon").asString("")
                        if (icon.isEmpty()) icon = itemObject.get("thumb").asString("")
                        if (icon.isEmpty()) {
                            icon = try {
                                itemObject.get("interestingMoment").get(
                                    key = "_665x375"
                                ).asString()
                            } catch (e: Exception) {
                                ""
                            }
                        }
                        icon
                    },
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(shape = RoundedCornerShape(8.dp))
                        .background(AppColors.textWhiteMuted.copy(alpha = 0.1f))
                        .clickable(
                            enabled = filterOverlay
                        ) {
                            // Runs only when filterOverlay is true, because clickable is disabled
                            // otherwise.
                            onItemClick()
                        },
                    imageOptions = ImageOptions(contentScale = ContentScale.Crop),
                    failure = {
                        Box(
                            modifier = Modifier.fillMaxSize()
                        )
                    }
                )

                // The heart sits in a full-width box aligned TopEnd, so it lands in the image's
                // top-right corner, 5dp in from the edges.
                if (isFavorite.value) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(5.dp),
                        contentAlignment = Alignment.TopEnd
                    ) {
                        // Padding is applied before and after the clip, so of the 35dp size, 3dp
                        // on each side is margin. That leaves a 29dp dark circle, and the inner
                        // 4dp padding leaves 21dp for the heart glyph.
                        Icon(
                            painter = rememberVectorPainter(Icons.Rounded.Favorite),
                            contentDescription = "Alarm",
                            modifier = Modifier
                                .size(35.dp)
                                .padding(3.dp)
                                .clip(CircleShape)
                                .background(Color.Black.copy(alpha = .8f))
                                .padding(4.dp),
                            tint = AppColors.textWhiteMuted
                        )
                    }
                }

                // A progress of -1f hides the badge, and any other value shows it. Changes between
                // the two fade in or out instead of popping.
                androidx.compose.animation.AnimatedVisibility(
                    visible = watchingData.progress != -1f,
                    enter = fadeIn(),
                    exit = fadeOut()
                ) {
                    // Passes the AnimatedVisibility scope (this) to renderBadge along with the
                    // progress state, and a new BannerCardOverlay is created on each composition
                    // of this block.
                    BannerCardOverlay()
                        .renderBadge(watchingData, this)
                }

                // The style is matched case-insensitively, so "LIVE" and "Live" both pick the live
                // tag. Any other value, including a missing one, falls through to the duration
                // tag.
                when (itemObject.get(key = "overlayStyle").asString("").lowercase()) {
                    "live" -> {
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(8.dp),
                            contentAlignment = Alignment.BottomEnd
                        ) {
                            // Red rounded pill holding a sensor icon, a 2dp gap and the localized
                            // live text on one line.
                            Row(
                                modifier = Modifier
                                    .clip(shape = RoundedCornerShape(5.dp))
                                    .background(color = AppColors.errorRed)
                                    .padding(horizontal = 4.dp),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Icon(
                                    painter = rememberVectorPainter(Icons.Rounded.Sensors),
                                    contentDescription = "",
                                    modifier = Modifier.size(14.dp),
                                    tint = AppColors.textWhiteMuted
                                )
                                Spacer(modifier = Modifier.width(2.dp))
                                Text(
                                    text = stringResource(Res.string.live),
                                    color = AppColors.textWhiteMuted,
                                    fontSize = TextStyles.scaledSp(12),
                                    fontWeight = FontWeight.Medium,
                                    textAlign = TextAlign.Start,
                                    maxLines = 1
                                )
                            }
                        }
                    }

                    "upcoming" -> {
                        // Upcoming items get a dark rounded label with the localized upcoming text
                        // in the bottom-right corner.
                        Box(
                            modifier = Modifier
                                .fillMaxSize().padding(8.dp),
                            contentAlignment = Alignment.BottomEnd
                        ) {
                            Box(
                                modifier = Modifier
                                    .clip(shape = RoundedCornerShape(5.dp))
                                    .background(AppColors.overlayMid),
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    text = stringResource(
                                        Res.string.upcomingLabel
                                    ),
                                    modifier = Modifier.padding(horizontal = 4.dp),
                                    color = AppColors.textWhiteMuted,
                                    fontSize = TextStyles.scaledSp(12),
                                    fontWeight = FontWeight.Medium,
                                    textAlign = TextAlign.Start,
                                    maxLines = 1
                                )
                            }
                        }
                    }

                    else -> {
                        // The duration string is shown as is, with no formatting, and when it is
                        // empty or missing no corner tag is drawn at all.
                        val duration = itemObject.get(key = "duration").asString("")
                        if (duration.isNotEmpty()) {
                            Box(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .padding(8.dp),
                                contentAlignment = Alignment.BottomEnd
                            ) {
                                Box(
                                    modifier = Modifier
                                        .clip(shape = RoundedCornerShape(5.dp))
                                        .background(AppColors.overlayMid),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Text(
                                        text = duration,
                                        modifier = Modifier.padding(horizontal = 4.dp),
                                        color = AppColors.textWhiteMuted,
                                        fontSize = TextStyles.scaledSp(12),
                                        fontWeight = FontWeight.Medium,
                                        textAlign = TextAlign.Start,
                                        maxLines = 1
                                    )
                                }
                            }
                        }
                    }
                }
            }

            // The title is centered across the card width and cut to one line with an ellipsis.
            // Its text is the resolved label, which can be a localized placeholder title.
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
