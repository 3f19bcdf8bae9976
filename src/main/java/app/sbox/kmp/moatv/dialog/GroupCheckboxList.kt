/*
 * Lays out one toggleable pill for each channel group in a flow row, leaving out groups found in
 * the user filter map. Each pill's on/off state starts from the shared group model and is added to
 * the caller's states list in group order. Every change to a pill is written back into that group
 * model by a LaunchedEffect.
 */
package app.sbox.kmp.moatv.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.sbox.kmp.moatv.channels.ChannelDataManager
import app.sbox.kmp.moatv.theme.AppColors
import com.sbox.common.json.JsonObject
import com.sbox.common.utils.TextStyles

@Composable
fun FlowRowScope.GroupCheckboxList(
    states: ArrayList<MutableState<Boolean>>,
    groupModel: MutableState<JsonObject>
) {
    // Pills follow the order of allGroupIds, and the entries in states follow the same order with
    // filtered groups left out.
    val groups =
        ChannelDataManager.getInstance().allGroupIds
    val groupMap =
        ChannelDataManager.getInstance().grpData
    // Refilled on each composition, so a recomposition of this list alone adds no duplicates.
    states.clear()
    for (group in groups) {
        // Groups matched by the user filter are not offered
        if (ChannelDataManager.getInstance().userFilterMap.has(group)) continue
        val grpModel = ChannelGroupSetDialogContent.getGroupModel(groupModel)
        // This value is keyed on the object returned by getGroupModel, so a new model object
        // discards the old toggle and reads the value again.
        val state = remember(grpModel) { mutableStateOf(
            ChannelGroupSetDialogContent.getGroupModel(groupModel).get(group).asBoolean(true)
        ) }.apply { states.add(this) }
        // Writes each toggle back into the group model
        LaunchedEffect(state.value) {
            // LaunchedEffect also runs when the pill first enters composition, so the model
            // receives each group's starting value even if the user never taps it.
            ChannelGroupSetDialogContent.getGroupModel(groupModel).put(group, state.value)
        }
        // A missing map entry makes the !! throw, and a failed cast or name lookup also throws;
        // each of these is caught and gives an empty label.
        val groupName =
            try {
                (groupMap[group]!! as JsonObject).get("name").asString()
            } catch (e: Exception) {
                ""
            }
        // Clip is applied before clickable and background, so the touch feedback and the fill both
        // stay inside the circle, and the outer 2.dp padding keeps pills apart.
        val groupModifier = Modifier.padding(2.dp).clip(CircleShape).run {
            clickable { state.value = !state.value }.background(if (state.value) AppColors.accentOrange else AppColors.transparentBlack)
        }
        Text(groupName, modifier = groupModifier.padding(5.dp), color = AppColors.textWhiteMuted, fontSize = TextStyles.scaledSp(15), fontWeight = FontWeight.Medium, textAlign = TextAlign.Center)
    }
}
