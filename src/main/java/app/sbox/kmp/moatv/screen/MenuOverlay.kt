/*
 * Draws a left-side channel menu over a full-screen backdrop and writes the user's choice into a
 * BrowseViewModel. Entries come from the "menu" array in MenuRepository's pin data. The header
 * logo comes from the repository cache entry for repo.currentCode. Tapping the backdrop or
 * pressing Back calls hideMenus. Choosing an entry calls onChannelClick, where adult entries must
 * first pass repo.requestUnlock, and adult entries are left out of the list entirely unless
 * ConfigStore.isAdultAllowed() is true.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package app.sbox.kmp.moatv.screen

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ListItem
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.focusRestorer
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.sbox.kmp.moatv.createPlatform
import app.sbox.kmp.moatv.browse.BrowseViewModel
import app.sbox.kmp.moatv.channels.MenuRepository
import app.sbox.kmp.moatv.theme.AppColors
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.app_name
import com.skydoves.landscapist.coil3.CoilImage
import com.skydoves.landscapist.ImageOptions
import com.sbox.common.storage.ConfigStore
import com.sbox.common.json.JsonObject
import com.sbox.common.utils.CardDimensions
import com.sbox.common.utils.TextStyles
import org.jetbrains.compose.resources.stringResource

/**
 * Holds the view model whose isBusy, isFirstLoad and currentItem fields are the only state
 * showMenus writes; currentItem is also read to highlight the selected row.
 */
internal class MenuOverlay(
    private val viewModel: BrowseViewModel
) {
    @OptIn(ExperimentalMaterialApi::class)
    @Composable
    public fun AnimatedVisibilityScope.showMenus() {
        val repo = MenuRepository.getInstance()
        // If "menu" holds anything other than an ArrayList, the safe cast gives null and the list
        // falls back to empty, so no rows are drawn; the element type is not checked by this cast.
        val menus = repo.getPinData().get("menu").value() as? ArrayList<JsonObject> ?: ArrayList()

        // Any exception while walking style then logo yields an empty string, so a menu without a
        // style object still renders the header.
        fun readLogo(menu: JsonObject): String =
            try {
                menu.get("style").get("logo").asString("")
            } catch (e: Exception) {
                ""
            }

        // Sets the three view-model fields in this order; onChannelClick runs it for adult entries
        // once requestUnlock calls back.
        fun selectChannel(menu: JsonObject) {
            viewModel.isBusy = false
            viewModel.isFirstLoad = true
            viewModel.currentItem = menu
        }

        // Closing only clears isBusy and leaves currentItem untouched, so the previous selection
        // stays highlighted next time.
        fun hideMenus() {
            viewModel.isBusy = false
        }

        // Adult channels are selected only inside the requestUnlock callback. Other channels are
        // selected at once, with the same three steps as selectChannel.
        fun onChannelClick(menu: JsonObject) {
            if (menu.get("isAdult").asBoolean(false)) {
                repo.requestUnlock { selectChannel(menu) }
            } else {
                viewModel.isBusy = false
                viewModel.isFirstLoad = true
                viewModel.currentItem = menu
            }
        }

        // Full-screen backdrop whose tap, with no ripple, closes the menu; the panel below must
        // consume its own taps so they don't reach this handler.
        Box(
            modifier =
                Modifier
                    .fillMaxSize()
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = { hideMenus() }
                    ),
            contentAlignment = Alignment.TopStart
        ) {
            // Gives the Back key the same effect as tapping outside the panel.
            BackHandler(onBack = { hideMenus() })

            // The panel takes 70% of a card width, using the large card size on tablets and the
            // small one otherwise; for example, a 300.dp large card gives a 210.dp panel.
            val menuWidth = if (createPlatform().isTablet()) CardDimensions.large * 0.7f else CardDimensions.small * 0.7f

            // The clip comes before background, so the dark fill takes the shape rounded only on
            // the right edge. The empty click handler at the end of the chain swallows taps inside
            // the panel so the backdrop's hideMenus does not fire.
            Column(
                modifier =
                    Modifier
                        .fillMaxHeight()
                        .width(menuWidth)
                        .clip(
                            shape =
                                RoundedCornerShape(
                                    topStart = 0.dp,
                                    topEnd = 15.dp,
                                    bottomEnd = 15.dp,
                                    bottomStart = 0.dp
                                )
                        ).background(AppColors.tabDark)
                        .padding(start = 15.dp, end = 15.dp)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = { /* consume */ }
                        ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Leaves a fixed 50.dp gap above the header row.
                Spacer(Modifier.height(50.dp))
                Row(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .clip(shape = CircleShape)
                            .padding(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // A missing cache map, a value of another type or a missing key makes the !!
                    // or the cast throw. Each case yields an empty JsonObject, for which readLogo
                    // returns "".
                    val currentMenu =
                        try {
                            (repo.cache.get("map").value() as HashMap<String, JsonObject>)[repo.currentCode]!!
                        } catch (e: Exception) {
                            JsonObject()
                        }
                    Spacer(Modifier.width(10.dp))
                    // The model is given as a lambda evaluated by the image loader; the empty
                    // failure slot draws nothing when the logo is blank or fails to load.
                    CoilImage(
                        { readLogo(currentMenu) },
                        Modifier.size(32.dp),
                        imageOptions =
                            ImageOptions(
                                contentScale = ContentScale.Inside
                            ),
                        failure = { }
                    )

                    Spacer(Modifier.width(10.dp))
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The app name is kept to one line and cut with an ellipsis when the panel
                        // is narrow.
                        Text(
                            text = stringResource(Res.string.app_name),
                            color = AppColors.textWhiteMuted,
                            fontSize = TextStyles.scaledSp(20),
                            fontWeight = FontWeight.Bold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                }
                Spacer(Modifier.height(15.dp))

                // A 0.5.dp divider; endX of infinity stretches the gray gradient across the full
                // panel width.
                Box(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .height(0.5.dp)
                            .background(
                                Brush.horizontalGradient(
                                    colors = listOf(Color.Gray, Color.Gray.copy(alpha = 0.5f), Color.Gray),
                                    startX = 0f,
                                    endX = Float.POSITIVE_INFINITY
                                )
                            )
                )

                Spacer(Modifier.height(15.dp))
                // A scrolling list for the rows. focusRestorer with focusGroup makes D-pad focus
                // re-entering the list return to the last focused row instead of the first.
                Column(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .verticalScroll(rememberScrollState())
                            .fillMaxHeight()
                            .focusRestorer()
                            .focusGroup(),
                    verticalArrangement = Arrangement.spacedBy(5.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // The return acts as a continue: hidden adult rows are skipped, but the
                    // remaining rows keep their index from the full menus list.
                    menus.forEachIndexed { index, menu ->
                        if (
                            menu
                                .get("isAdult")
                                .asBoolean(false) && !ConfigStore.isAdultAllowed()
                        ) {
                            return@forEachIndexed
                        }
                        // Rows are keyed by their position in the full list, so hiding adult rows
                        // does not change the keys of the others.
                        key(index) {
                            ListItem(
                                modifier =
                                    Modifier
                                        .clip(CircleShape)
                                        .background(
                                            if (menu == viewModel.currentItem) {
                                                Color.White.copy(alpha = 0.2f)
                                            } else {
                                                Color.Transparent
                                            }
                                        ).clickable { onChannelClick(menu) },
                                icon = { MenuIconButtonContent(menu).IconButtonContent() },
                                text = { MenuNameText(menu).NameTextContent() }
                            )
                        }
                    }
                }
            }
        }
    }
}
