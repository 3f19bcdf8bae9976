/*
 * Builds the settings screen as a Compose state list of JsonObject entries and handles the pickers
 * opened from it. Each group entry carries a title resource, an icon and a child state list under
 * "list". Rows carry a "type", and selectable rows also carry a MutableState "value" and a
 * "selIndex". The list is built once, from MenuRepository and ConfigStore. When a row is tapped,
 * launchSettingAction routes it to a picker shown through AppViewModel.itemPicker. The picker's
 * onSelect callback then persists the choice to ConfigStore and writes it back into the same row,
 * so the screen updates in place.
 */
package app.sbox.kmp.moatv.browse

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Alarm
import androidx.compose.material.icons.rounded.Checklist
import androidx.compose.material.icons.rounded.Language
import androidx.compose.material.icons.rounded.LiveTv
import androidx.compose.material.icons.rounded.LocalParking
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.LockOpen
import androidx.compose.material.icons.rounded.MobileFriendly
import androidx.compose.material.icons.rounded.Password
import androidx.compose.material.icons.rounded.PermDeviceInformation
import androidx.compose.material.icons.rounded.PhoneAndroid
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavHostController
import moatv.composeapp.generated.resources.Res
import moatv.composeapp.generated.resources.activeCode
import moatv.composeapp.generated.resources.changePin
import moatv.composeapp.generated.resources.channelPackage
import moatv.composeapp.generated.resources.deviceInfoGroup
import moatv.composeapp.generated.resources.deviceSerial
import moatv.composeapp.generated.resources.expiryDate
import moatv.composeapp.generated.resources.liveTvGroup
import moatv.composeapp.generated.resources.lockGroup
import moatv.composeapp.generated.resources.operatorNotice
import moatv.composeapp.generated.resources.pinMode
import moatv.composeapp.generated.resources.pinModeEveryone
import moatv.composeapp.generated.resources.pinModeNone
import moatv.composeapp.generated.resources.pinModeOnce
import moatv.composeapp.generated.resources.plugflixGroup
import moatv.composeapp.generated.resources.plugflixLanguage
import moatv.composeapp.generated.resources.version
import app.sbox.kmp.moatv.dialog.DialogState
import app.sbox.kmp.moatv.dialog.LicenseState
import app.sbox.kmp.moatv.channels.MenuRepository
import app.sbox.kmp.moatv.AppInfo
import app.sbox.kmp.moatv.playback.PlayerPreferences
import com.sbox.chat.core.ChatClient
import com.sbox.common.json.JsonObject
import com.sbox.common.data.DebugConfig.FeatureFlags
import com.sbox.common.storage.ConfigStore
import com.sbox.common.utils.DateFormatter
import com.sbox.common.utils.SystemBarsController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.getString
import java.util.Locale

/**
 * Holds the settings rows and the dialog and license state objects for the settings screen; the
 * rows reflect the repository and config values read when the instance is created.
 */
class SettingsViewModel : ViewModel() {

    /**
     * Top-level entries are either groups, which hold their rows under "list", or the operator
     * notice, which holds plain "text" instead of a list.
     */
    val items = mutableStateListOf<JsonObject>()
    val dialogState = DialogState()
    val navState = LicenseState()

    init {
        // Runs once per instance, so later changes to home info or stored settings only appear in
        // a newly created ViewModel.
        buildSettingsList()
    }

    /**
     * Builds the settings menu list.
     * Groups: live TV, PIN lock, Plugflix language, device info, operator notice
     */
    private fun buildSettingsList() {
        // Group 1: live TV (only if hasMainLive)
        if (MenuRepository.getInstance().getHomeInfo()
                .get("hasMainLive").asBoolean(false)) {
            // The child list is stored in the group before rows are added; because it is the same
            // object, rows added afterwards still show under that group.
            val chGroup = mutableStateListOf<JsonObject>()
            val chGroupItem = JsonObject()
            chGroupItem.put("resName", Res.string.liveTvGroup)
            chGroupItem.put("ivIcon", Icons.Rounded.LiveTv)
            chGroupItem.put("list", chGroup)
            items.add(chGroupItem)


            val item = JsonObject()
            // "type" is the key launchSettingAction switches on to choose a picker.
            item.put("type", "chPackage")
            item.put("action", "button")
            item.put("resName", Res.string.channelPackage)
            item.put("ivIcon", Icons.Rounded.Checklist)
            chGroup.add(item)
        }

        // Group 2: PIN lock
        val parentGroup = mutableStateListOf<JsonObject>()
        val parentGroupItem = JsonObject()
        parentGroupItem.put("resName", Res.string.lockGroup)
        parentGroupItem.put("ivIcon", Icons.Rounded.Lock)
        parentGroupItem.put("list", parentGroup)
        items.add(parentGroupItem)

        val checkPinItem = JsonObject()
        checkPinItem.put("type", "checkPin")
        checkPinItem.put("action", "list")
        checkPinItem.put("resName", Res.string.pinMode)
        checkPinItem.put("ivIcon", Icons.Rounded.LockOpen)

        // An unset pinMode reads as "everyone".
        val curMode = ConfigStore.getInstance().get("pinMode").asString("everyone")
        // The value is wrapped in mutableStateOf so applyPinMode can change the shown text without
        // rebuilding the list.
        checkPinItem.put("value", mutableStateOf(curMode))
        // The index matches the option order in buildPinModeOptions (none 0, once 1, everyone 2),
        // and any unrecognised string falls to 2. For example, a stored "once" gives selIndex 1.
        checkPinItem.put("selIndex", when (curMode) {
            "none" -> 0
            "once" -> 1
            else -> 2
        })
        parentGroup.add(checkPinItem)

        val changePinItem = JsonObject()
        changePinItem.put("type", "changePin")
        changePinItem.put("action", "button")
        changePinItem.put("resName", Res.string.changePin)
        changePinItem.put("ivIcon", Icons.Rounded.Lock)
        parentGroup.add(changePinItem)

        // Group 3: Plugflix language (only if languages are available)
        val rawLangs = MenuRepository.getInstance().getHomeInfo()
            .get("plugflixLangs").value() as? ArrayList<*> ?: ArrayList<Any>()
        // A missing or non-ArrayList plugflixLangs value becomes an empty list, and the whole
        // language group is then left out.
        if (rawLangs.isNotEmpty()) {
            val langGroup = mutableStateListOf<JsonObject>()
            val langGroupItem = JsonObject()
            langGroupItem.put("resName", Res.string.plugflixGroup)
            langGroupItem.put("ivIcon", Icons.Rounded.LocalParking)
            langGroupItem.put("list", langGroup)
            items.add(langGroupItem)

            val langPickerItem = JsonObject()
            langPickerItem.put("type", "plugflixLang")
            langPickerItem.put("action", "list")
            langPickerItem.put("resName", Res.string.plugflixLanguage)
            langPickerItem.put("ivIcon", Icons.Rounded.Language)

            val curLangName = ConfigStore.getInstance().get("plugLangName").asString("")
            langPickerItem.put("value", mutableStateOf(curLangName))
            // Stays 0, the first language, when no name matches the stored one. Entries that are
            // not JsonObjects or lack a name are skipped by the inner catch. For example, with
            // languages [English, French] and a stored "french", the index becomes 1.
            var curLangIdx = 0
            try {
                for (idx in 0 until rawLangs.size) {
                    try {
                        val langItem = rawLangs[idx] as JsonObject
                        val langName = langItem.get("name").asString()
                        if (langName.equals(curLangName, ignoreCase = true)) {
                            curLangIdx = idx
                            break
                        }
                    } catch (e: Exception) { }
                }
            } catch (e: Exception) { }
            langPickerItem.put("selIndex", curLangIdx)
            langGroup.add(langPickerItem)
        }

        // Group 4: Device Info
        val infoGroup = mutableStateListOf<JsonObject>()
        val infoGroupItem = JsonObject()
        infoGroupItem.put("resName", Res.string.deviceInfoGroup)
        infoGroupItem.put("ivIcon", Icons.Rounded.PermDeviceInformation)
        infoGroupItem.put("list", infoGroup)
        items.add(infoGroupItem)

        val dsnItem = JsonObject()
        dsnItem.put("type", "dsn")
        dsnItem.put("resName", Res.string.deviceSerial)
        dsnItem.put("ivIcon", Icons.Rounded.PhoneAndroid)
        // Shows the device serial as returned by SystemBarsController.
        dsnItem.put("value", mutableStateOf(SystemBarsController.getInstance().getDsn()))
        infoGroup.add(dsnItem)

        val versionItem = JsonObject()
        versionItem.put("type", "version")
        versionItem.put("resName", Res.string.version)
        versionItem.put("ivIcon", Icons.Rounded.MobileFriendly)
        versionItem.put("value", mutableStateOf(AppInfo.getVersion()))
        infoGroup.add(versionItem)

        // Active code + expiry (only if the license is active)
        if (MenuRepository.getInstance().isActive()) {
            // The cache "map" is keyed by the current code. If that key is missing, the !! throws,
            // the exception is caught, and neither the code row nor the expiry row is added.
            try {
                val codeMap = MenuRepository.getInstance().cache.get("map")
                val dataMap = codeMap.valueAs<HashMap<*, *>>()
                val idMap = dataMap[MenuRepository.getInstance().currentCode]!! as JsonObject
                val actCode = idMap.get("active_code").asString("").uppercase(Locale.ROOT)
                // A blank active code also suppresses the expiry row, because both rows are added
                // only inside this branch.
                if (actCode.isNotEmpty()) {
                    val codeItem = JsonObject()
                    codeItem.put("type", "code")
                    codeItem.put("resName", Res.string.activeCode)
                    codeItem.put("ivIcon", Icons.Rounded.Password)
                    codeItem.put("value", mutableStateOf(actCode))
                    infoGroup.add(codeItem)

                    val expItem = JsonObject()
                    expItem.put("type", "expiryDate")
                    expItem.put("resName", Res.string.expiryDate)
                    expItem.put("ivIcon", Icons.Rounded.Alarm)
                    // expire_date is read as seconds and multiplied into milliseconds for
                    // DateFormatter, so 1700000000 becomes 1700000000000. A missing value gives 0.
                    val expTime = idMap.get("expire_date").asLong(0L) * 1000
                    expItem.put("value", mutableStateOf(DateFormatter.format(expTime, "MMM dd, yyyy HH:mm")))
                    infoGroup.add(expItem)
                }
            } catch (ignoredException: Exception) { }
        }

        // Operator notification
        val opNotiText = try {
            MenuRepository.getInstance().getHomeInfo()
                .get("homeInfo").get("operatorNoti").asString()
        } catch (e: Exception) { "" }

        if (opNotiText.isNotBlank()) {
            val notiItem = JsonObject()
            notiItem.put("resName", Res.string.operatorNotice)
            notiItem.put("ivIcon", Icons.Rounded.PermDeviceInformation)
            notiItem.put("text", opNotiText)
            items.add(notiItem)
        }
    }

    /**
     * Only the "checkPin" and "plugflixLang" types open a picker here; any other type does
     * nothing. The work runs on the main dispatcher.
     */
    fun launchSettingAction(nav: NavHostController, item: JsonObject, chatClient: ChatClient) {
        viewModelScope.launch(Dispatchers.Main) {
            val selType = item.get("type").asString("")
            when (selType) {
                "checkPin" -> showPinMode(nav, item)
                "plugflixLang" -> showPlugLangPicker(nav, item)
            }
        }
    }

    /** Logs out through LogoutAction once the user has confirmed it. */
    fun logout(nav: NavHostController, chatClient: ChatClient) {
        viewModelScope.launch(Dispatchers.Main) {
            // LogoutAction is constructed and then invoked with this coroutine's scope as its
            // argument.
            LogoutAction(nav, chatClient)(this)
        }
    }

    fun launchNavigation(nav: NavHostController, chatClient: ChatClient) {
        viewModelScope.launch(Dispatchers.Main) {
            // Runs on the main dispatcher inside viewModelScope, so it stops if the ViewModel is
            // cleared first.
            MenuSelectionUtil.singleTopOptions(nav, chatClient)
        }
    }

    /**
     * Shows 3-option PIN mode picker.
     */
    fun showPinMode(nav: NavHostController, item: JsonObject) {
        // The options are built and shown only when MenuRepository runs this callback, never
        // directly from the tap.
        MenuRepository.getInstance().requestUnlock {
            buildPinModeOptions(item)
        }
    }

    /**
     * Shows Plugflix language picker.
     */
    fun showPlugLangPicker(nav: NavHostController, item: JsonObject) {
        // Re-reads the language list on each open rather than using the list read at build time.
        val rawLangs = MenuRepository.getInstance().getHomeInfo()
            .get("plugflixLangs").value() as? ArrayList<*> ?: ArrayList<Any>()
        // The same list object goes to the picker and to applyPlugLang, so the index passed to
        // onSelect addresses the entry that was shown.
        val uniqueLangs = rawLangs

        // runBlocking resolves the title resource synchronously on the calling thread before the
        // picker is shown.
        val resources = runBlocking { getString(Res.string.plugflixLanguage) }
        // A row without "selIndex" passes -1.
        val selIdx = item.get("selIndex").asInt(-1)

        AppViewModel.itemPicker.show(resources, uniqueLangs, selIdx, onSelect = { idx ->
            applyPlugLang(uniqueLangs, item, idx)
        })
    }

    /**
 * Builds the screen info map.
 */
fun buildScreenArgs(): JsonObject {
	// Returns a map naming the settings screen and the current background flag from FeatureFlags.
	val args = JsonObject()
	args.set("screen", "settings")
	args.set("isBackground", FeatureFlags.isBackground())
	return args
}

/**
     * Applies selected PIN mode after picker selection.
     */
    private fun applyPinMode(list: ArrayList<*>, item: JsonObject, index: Int) {
        // The dialog flag and the picker are cleared before the save attempt, so they close even
        // when the save below throws.
        MenuRepository.getInstance().setDialogShowing(false)
        AppViewModel.itemPicker.setVisible(false)

        try {
            // An out-of-range index or a non-JsonObject entry throws and is swallowed. Steps that
            // finished before the failure keep their effect, and the later ones are skipped.
            val selItem = list[index] as JsonObject
            val newMode = selItem.get("value").asString()
            item.set("selIndex", index)
            item.get("value").valueAs<MutableState<String>>().value = newMode
            // The new mode is stored under the same key buildSettingsList reads, and save writes
            // the config out.
            ConfigStore.getInstance().set("pinMode", newMode)
            ConfigStore.save()
        } catch (ignoredException: Exception) { }
    }

    /**
     * Builds the 3-option array for PIN mode and shows picker.
     */
    private fun buildPinModeOptions(item: JsonObject) {
        // The order of these options must stay none, once, everyone, matching the selIndex mapping
        // in buildSettingsList.
        val opts = ArrayList<JsonObject>()

        val noneOpt = JsonObject()
        noneOpt.put("resName", Res.string.pinModeNone)
        noneOpt.put("value", "none")
        opts.add(noneOpt)

        val onceOpt = JsonObject()
        onceOpt.put("resName", Res.string.pinModeOnce)
        onceOpt.put("value", "once")
        opts.add(onceOpt)

        val evOpt = JsonObject()
        evOpt.put("resName", Res.string.pinModeEveryone)
        evOpt.put("value", "everyone")
        opts.add(evOpt)

        val resources = runBlocking { getString(Res.string.pinMode) }
        // Falls back to 2, the "everyone" option, when the row has no index.
        val selIdx = item.get("selIndex").asInt(2)

        // The picker's index refers to opts, which is why applyPinMode receives this same list.
        AppViewModel.itemPicker.show(resources, opts, selIdx, onSelect = { idx ->
            applyPinMode(opts, item, idx)
        })
    }

	/**
     * Applies selected Plugflix language after picker selection.
     */
    private fun applyPlugLang(list: ArrayList<*>, item: JsonObject, index: Int) {
        // The picker is hidden before any language data is read, so it closes even if the selected
        // entry is malformed.
        MenuRepository.getInstance().setDialogShowing(false)
        AppViewModel.itemPicker.setVisible(false)

        try {
            val selLang = list[index] as JsonObject
            // A language entry's "type" field is used as its code, and its "name" field as the
            // display name.
            PlayerPreferences.setLangCode(selLang.get("type").asString())
            PlayerPreferences.setLangName(selLang.get("name").asString())

            // The values are read back from PlayerPreferences so that the stored config matches
            // what PlayerPreferences now holds.
            ConfigStore.getInstance().set("plugLangCode", PlayerPreferences.getLangCode())
            ConfigStore.getInstance().set("plugLangName", PlayerPreferences.getLangName())
            ConfigStore.save()

            item.set("selIndex", index)
            // Updating the row's state shows the new language name, and selIndex preselects it the
            // next time the picker opens.
            item.get("value").valueAs<MutableState<String>>().value = PlayerPreferences.getLangName()
        } catch (ignoredException: Exception) { }
    }
}
