/*
 * Renders a pill-shaped, clickable genre chip labelled from the genre JSON's "name" field, or
 * "title" when the name is empty, with three special keys swapped for localized strings. The
 * selected flag drives an animated background colour and a bolder font. The enabled flag only
 * gates clicks and does not change how the chip looks.
 */
package app.sbox.kmp.moatv.card

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.all
import moatv.composeapp.generated.resources.favorite
import moatv.composeapp.generated.resources.watched
import app.sbox.kmp.moatv.theme.AppColors
import com.sbox.common.json.JsonObject
import com.sbox.common.utils.TextStyles
import org.jetbrains.compose.resources.stringResource

@Composable
fun GenreCard(
    genre: JsonObject,
    selected: Boolean,
    enabled: Boolean,
    onClick: () -> Unit
) {
    val favoriteString = stringResource(Res.string.favorite)
    val watchedString = stringResource(Res.string.watched)
    val allString = stringResource(Res.string.all)
    // The three localized strings are remember keys alongside genre, so the label is recomputed
    // when any of those strings changes. For example, an empty name with title "*fav" resolves to
    // the favorite string.
    val genreTitle = remember(genre, favoriteString, watchedString, allString) {
        var name = genre.get("name").asString("")
        if (name.isEmpty()) name = genre.get("title").asString("")
        // Special genre keys are shown with localized labels
        when (name) {
            "*fav" -> favoriteString
            "*hist" -> watchedString
            "*" -> allString
            else -> name
        }
    }

    // The duration comes from the new target. Selecting animates to accent orange over 100 ms, and
    // deselecting returns to translucent dark gray over 50 ms.
    val backgroundColor by animateColorAsState(
        targetValue = if (selected) AppColors.accentOrange else Color.DarkGray.copy(alpha = 0.8f),
        animationSpec = tween(
            durationMillis = if (selected) 100 else 50,
            easing = LinearOutSlowInEasing
        )
    )

    val fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium

    // Modifier order matters here. The outer 4 dp padding sits outside the clip and click area, so
    // gaps between chips are not tappable. The clip, background and click region cover the 32 dp
    // tall pill, which is at least 80 dp wide. The inner padding then insets the text.
    Box(
        modifier = Modifier
            .padding(horizontal = 4.dp)
            .clip(CircleShape)
            .background(color = backgroundColor)
            .clickable(enabled = enabled) { onClick() }
            .height(32.dp)
            .widthIn(min = 80.dp)
            .padding(horizontal = 8.dp, vertical = 4.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // align(Center) on the text overrides the Box's TopStart content alignment, so the label
        // is centred in the pill.
        Text(
            text = genreTitle,
            color = AppColors.textWhiteMuted,
            fontSize = TextStyles.scaledSp(16),
            fontWeight = fontWeight,
            textAlign = TextAlign.Center,
            modifier = Modifier.align(Alignment.Center)
        )
    }
}
