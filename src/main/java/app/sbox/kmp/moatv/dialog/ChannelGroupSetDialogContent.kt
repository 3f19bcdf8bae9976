/*
 * Renders a bottom-sheet dialog for picking which channel groups to show, and decides whether a
 * save may go ahead. When composed, it copies ChannelDataManager's group filter map into a
 * JsonObject held in a MutableState. That state goes to GroupCheckboxList and later to the save
 * handler. GroupCheckboxList also gets a list of checkbox states, which the select-all and
 * deselect-all buttons overwrite. Save counts the true entries in the model, shows an error alert
 * when there are none, and otherwise launches DialogCloseAction on the given coroutine scope.
 */
package app.sbox.kmp.moatv.dialog

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.sbox.common.json.JsonObject
import com.sbox.common.utils.TextStyles.scaledSp
import com.sbox.common.ui.ActionButton

import app.sbox.kmp.moatv.channels.ChannelDataManager
import app.sbox.kmp.moatv.theme.AppColors
import app.sbox.kmp.moatv.browse.AppViewModel

import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.deselect_all
import moatv.composeapp.generated.resources.error_title
import moatv.composeapp.generated.resources.not_select_group
import moatv.composeapp.generated.resources.save
import moatv.composeapp.generated.resources.select_all
import moatv.composeapp.generated.resources.select_group

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import org.jetbrains.compose.resources.getString
import org.jetbrains.compose.resources.stringResource

/**
 * Channel group selection dialog content.
 * Allows selecting which channel groups to display.
 */
class ChannelGroupSetDialogContent(
    private val dialogState: DialogState,
    private val coroutineScope: CoroutineScope
) {

    /**
     * The sheet can be closed by a tap outside it, by the back gesture, or by the header
     * ActionButton, and each path calls setVisible(false) before onDismiss().
     */
    @OptIn(ExperimentalLayoutApi::class, androidx.compose.ui.ExperimentalComposeUiApi::class)
    @Composable
    internal fun renderContent(scope: AnimatedVisibilityScope) {
        // Remembered once per composition of this dialog, so the filter map is snapshotted when
        // the dialog opens and later changes to ChannelDataManager.groupFilterMap are not picked
        // up while it stays open.
        val groupModel = remember {
            // Wrapping the copied map in MutableState lets readers of groupModel.value see the
            // current JsonObject at the moment they read it.
            mutableStateOf(
                JsonObject(ChannelDataManager.getInstance().groupFilterMap.toMap())
            )
        }
        // The full-screen Box pins the sheet to the bottom edge and treats any tap outside the
        // sheet as a dismiss; indication = null draws no ripple on that tap.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {
                    dialogState.setVisible(false)
                    dialogState.onDismiss()
                },
            contentAlignment = Alignment.BottomCenter
        ) {
            // The back press uses the same hide-then-dismiss order as the outside tap, so the
            // visibility flag is already false when onDismiss runs.
            BackHandler {
                dialogState.setVisible(false)
                dialogState.onDismiss()
            }
            // The empty clickable on the sheet takes taps on the sheet itself, so they never reach
            // the outer Box's dismiss handler.
            Column(
                modifier = Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
                    .background(Color.White)
                    .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) { },
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                // The Box stacks two children: a full-width Row that puts the close button at the
                // start, and the title, centred over the same area.
                Box(
                    modifier = Modifier.padding(start = 8.dp, top = 16.dp, end = 8.dp, bottom = 8.dp)
                        .fillMaxWidth().padding(start = 8.dp, end = 8.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        ActionButton { dialogState.setVisible(false); dialogState.onDismiss() }
                    }
                    Text(
                        text = stringResource(Res.string.select_group),
                        color = AppColors.backgroundDark,
                        fontSize = scaledSp(20),
                        fontWeight = FontWeight.Bold
                    )
                }
                // chipsLambda is called with this FlowRow's scope as its receiver, so whatever it
                // emits is laid out in this wrapping row.
                FlowRow(modifier = Modifier.fillMaxWidth().padding(5.dp)) {
                    ChannelGroupDialogLambdas.chipsLambda(this)

                }
                Spacer(Modifier.height(5.dp))
                Divider(modifier = Modifier.padding(horizontal = 5.dp))
                Spacer(Modifier.height(5.dp))

                // The list is a plain ArrayList, not remembered, so each recomposition starts with
                // an empty one. Select-all and deselect-all act only on the states it holds when
                // they are tapped.
                val checkboxList = ArrayList<MutableState<Boolean>>()

                // verticalScroll lets a long set of group checkboxes scroll instead of pushing the
                // buttons below off the sheet.
                FlowRow(
                    modifier = Modifier.fillMaxWidth().padding(5.dp).verticalScroll(rememberScrollState())
                ) {
                    GroupCheckboxList(checkboxList, groupModel)
                }
                Spacer(Modifier.height(10.dp))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Select all sets the value of every MutableState collected in checkboxList to
                    // true.
                    Text(
                        text = stringResource(Res.string.select_all),
                        modifier = Modifier.weight(1f).padding(horizontal = 2.dp).clip(RoundedCornerShape(8.dp))
                            .clickable { checkboxList.forEach { it.value = true } }.background(AppColors.infoBlue)
                            .padding(horizontal = 2.dp, vertical = 10.dp),
                        color = AppColors.textWhiteMuted,
                        fontSize = scaledSp(15),
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )
                    // Deselect all sets every collected state to false. It does not itself check
                    // that any group stays selected; that check happens at save time.
                    Text(
                        text = stringResource(Res.string.deselect_all),
                        modifier = Modifier.weight(1f).padding(horizontal = 2.dp).clip(RoundedCornerShape(8.dp))
                            .clickable { checkboxList.forEach { it.value = false } }.background(AppColors.infoBlue)
                            .padding(horizontal = 2.dp, vertical = 10.dp),
                        color = AppColors.textWhiteMuted,
                        fontSize = scaledSp(15),
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )
                    // Save passes the same groupModel state that GroupCheckboxList received, so
                    // the check below reads whatever that composable left in it.
                    Text(
                        text = stringResource(Res.string.save),
                        modifier = Modifier.weight(1f).padding(horizontal = 2.dp).clip(RoundedCornerShape(8.dp))
                            .clickable{onSaveClick(coroutineScope, groupModel, dialogState)}.background(AppColors.infoBlue)
                            .padding(horizontal = 2.dp, vertical = 10.dp),
                        color = AppColors.textWhiteMuted,
                        fontSize = scaledSp(15),
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )
                }
                Spacer(Modifier.height(10.dp))
            }
        }
    }

    companion object {
        /**
         * Each call returns whatever JsonObject the state holds at that moment, not a copy taken
         * earlier.
         */
        fun getGroupModel(groupModel: MutableState<JsonObject>): JsonObject {
            return groupModel.value
        }

        /**
         * The handler scans every key without stopping early. For {"News": true, "Sports": false,
         * "Kids": true} the count ends at 2 and saving goes ahead. An empty object, or one with
         * only false values, counts 0 and gets the alert.
         */
        private fun onSaveClick(coroutineScope: CoroutineScope, gs: MutableState<JsonObject>, dialogState: DialogState) {
            var atLeast1Filter = 0
            for (key in getGroupModel(gs).keys()) {
                val bool = getGroupModel(gs).getBoolean(key)
                if (bool) atLeast1Filter++
            }
            // Nothing selected: show an alert instead of saving
            if (atLeast1Filter == 0) {
                // onSaveClick is not a suspend function, so each string resource is fetched with
                // runBlocking. That blocks the calling thread until both strings resolve. The two
                // lambdas passed as callbacks are empty.
                AppViewModel.messageDialog.show(
                    runBlocking { getString(Res.string.error_title) },
                    runBlocking { getString(Res.string.not_select_group) },
                    { },
                    onDismiss = { }
                )
                // Returning early here leaves dialogState untouched, so the sheet stays open for
                // the user to pick a group.
                return
            }
            // Saving and dismissal run in the launched coroutine, so they happen when the scope
            // dispatches rather than inside the click.
            coroutineScope.launch {
                // DialogCloseAction receives both the dialog state and the edited model, and gets
                // the launched coroutine's own scope through invokeWithScope.
                DialogCloseAction(dialogState, gs).invokeWithScope(this)
            }
            return
        }
    }
}
