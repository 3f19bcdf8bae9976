/*
 * Draws the settings route. SettingsViewModel.items gives a list of group JsonObjects; each group
 * becomes a card of rows. Each row shows an icon slot, SettingsItemText and, through
 * SettingsRowTrail, the Trail composable at its end. A fixed group of profile, licence and logout
 * rows follows the built groups. Taps go through SettingClickHandler in a coroutine, and two
 * dialogs read their state from the view model and draw over the list.
 */
package app.sbox.kmp.moatv.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import app.sbox.kmp.moatv.browse.AppViewModel
import app.sbox.kmp.moatv.browse.SettingClickHandler
import app.sbox.kmp.moatv.browse.SettingsViewModel
import app.sbox.kmp.moatv.dialog.ChannelGroupSetDialog
import app.sbox.kmp.moatv.dialog.showLicenseDialog
import app.sbox.kmp.moatv.theme.AppColors
import com.sbox.common.json.JsonObject
import com.sbox.common.ui.ActionButton
import com.sbox.common.utils.TextStyles
import kotlinx.coroutines.launch
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.license_title
import moatv.composeapp.generated.resources.logoutTitle
import moatv.composeapp.generated.resources.profiles
import moatv.composeapp.generated.resources.settings
import org.jetbrains.compose.resources.stringResource

/**
 * The settings route: the groups that SettingsViewModel builds, then profiles, licences and logout.
 * A tap hands the row to SettingClickHandler; the channel-package and licence dialogs open over
 * the list.
 */
@Composable
fun SettingsScreen(navController: NavHostController, viewModel: SettingsViewModel = viewModel { SettingsViewModel() }) {
    // This scope belongs to the composition, so a click handler still running when the screen
    // leaves composition is cancelled with it.
    val scope = rememberCoroutineScope()
    // The Unit key makes this run once each time the screen enters composition, not on every
    // recomposition. It gets the effect's own scope, so leaving the screen cancels the work.
    LaunchedEffect(Unit) { PersistSettingsAction(viewModel).runSuspend(this) }
    // Each tap builds a new handler from the tapped row's JsonObject and invokes it. The chat
    // client is read at tap time, not when the screen is composed.
    val onItemClick: (JsonObject) -> Unit = { item ->
        scope.launch { SettingClickHandler(item, navController, viewModel, AppViewModel.getChatClient())() }
    }
    // The dialogs come after the column in this Box, so they are drawn above the settings list.
    Box(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize().padding(10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                ActionButton(onClick = { navController.navigateUp() })
                Spacer(Modifier.width(10.dp))
                Text(
                    text = stringResource(Res.string.settings),
                    color = AppColors.textWhiteMuted,
                    fontSize = TextStyles.scaledSp(20),
                    fontWeight = FontWeight.Bold
                )
            }
            // The weight lets the list fill the height left under the header row and scroll inside
            // it, so it does not push past the screen.
            LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                items(viewModel.items) { group -> SettingsGroup(group, navController, viewModel, onItemClick) }
                // This group has no resName or text, so it gets no title row or notice. Each row's
                // action key makes Trail draw an arrow, and with no ivIcon the rows keep a blank
                // 24dp icon slot.
                item {
                    // The rows that SettingClickHandler carries out beside the built groups.
                    SettingsGroup(
                        JsonObject().put("list", listOf(
                            JsonObject().put("type", "profile").put("action", "button").put("resName", Res.string.profiles),
                            JsonObject().put("type", "license").put("action", "button").put("resName", Res.string.license_title),
                            JsonObject().put("type", "logout").put("action", "button").put("resName", Res.string.logoutTitle)
                        )),
                        navController, viewModel, onItemClick
                    )
                }
            }
        }
        // Both dialogs are composed on every pass, and whether they show depends on the state they
        // are handed.
        ChannelGroupSetDialog(viewModel.dialogState)
        showLicenseDialog(viewModel.navState)
    }
}

/** One group: its title row, an operator notice's text, and its rows. */
@Composable
private fun SettingsGroup(
    group: JsonObject,
    navController: NavHostController,
    viewModel: SettingsViewModel,
    onItemClick: (JsonObject) -> Unit
) {
    // A "list" value that is not a List gives the group no rows, and entries that are not
    // JsonObject are skipped.
    Column(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp))
            .background(AppColors.textWhiteMuted.copy(alpha = 0.1f)).padding(8.dp)
    ) {
        // The title row is passed a null click, so it cannot be tapped, but it still uses the row
        // layout with its icon and trail.
        if (group.has("resName")) SettingsRow(group, navController, viewModel, null)
        // A start padding of 34dp is the 24dp icon slot plus the 10dp spacer, which lines the
        // notice up with the row text.
        if (group.has("text")) {
            Text(
                text = group.get("text").asString(""),
                modifier = Modifier.padding(start = 34.dp, top = 4.dp),
                color = Color.White.copy(alpha = 0.7f)
            )
        }
        (group.get("list").value() as? List<*>)?.forEach { child ->
            (child as? JsonObject)?.let { SettingsRow(it, navController, viewModel) { onItemClick(it) } }
        }
    }
}

/**
 * Lays out one row: icon slot, text and trail. A null onClick leaves the row not clickable.
 */
@Composable
private fun SettingsRow(
    item: JsonObject,
    navController: NavHostController,
    viewModel: SettingsViewModel,
    onClick: (() -> Unit)?
) {
    // Clickable comes before the padding, so the touch area includes the 6dp vertical padding.
    Row(
        modifier = Modifier.fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Only an ImageVector under ivIcon is drawn. Anything else gets an empty 24dp slot, so
        // text lines up across rows with and without icons.
        val icon = item.get("ivIcon").value() as? ImageVector
        if (icon != null) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(24.dp), tint = AppColors.textWhiteMuted)
        } else {
            Spacer(Modifier.width(24.dp))
        }
        Spacer(Modifier.width(10.dp))
        // The weight gives the text all the spare width, which pushes the trail to the end of the
        // row.
        Box(modifier = Modifier.weight(1f)) { SettingsItemText(item).ItemContent() }
        SettingsRowTrail(item, navController, viewModel).SettingsContent()
    }
}

/**
 * The trailing part of a settings row: its current value (serial, version, code, expiry, PIN mode,
 * language), or an arrow on a row that opens something.
 */
@Composable
fun Trail(values: JsonObject, navController: NavHostController, viewModel: SettingsViewModel) {
    // Text appears only when "value" holds a MutableState. Reading its value here makes the text
    // recompose when that state changes, and a null value shows an empty string.
    val value = values.get("value").value()
    if (value is MutableState<*>) {
        Text(text = value.value?.toString() ?: "", color = AppColors.infoBlue, fontWeight = FontWeight.Medium)
    } else if (values.has("action")) {
        Icon(Icons.AutoMirrored.Rounded.KeyboardArrowRight, contentDescription = null, tint = AppColors.textWhiteMuted)
    }
}
