package app.sbox.kmp.moatv.channels

import app.sbox.kmp.moatv.api.ApiBase
import app.sbox.kmp.moatv.api.ApiClient
import app.sbox.kmp.moatv.api.ApiClient2
import app.sbox.kmp.moatv.api.ApiService
import app.sbox.kmp.moatv.api.CcontApi
import app.sbox.kmp.moatv.api.HotEventsFetcher
import app.sbox.kmp.moatv.api.PlugflixApi
import app.sbox.kmp.moatv.api.XtreamApi
import app.sbox.kmp.moatv.playback.EventProvider
import app.sbox.kmp.moatv.playback.PageViewModel
import app.sbox.kmp.moatv.playback.PlayerPreferences
import app.sbox.kmp.moatv.playback.CcontProvider
import app.sbox.kmp.moatv.playback.PlugflixProvider
import app.sbox.kmp.moatv.playlist.StreamProvider
import app.sbox.kmp.moatv.vod.LiveTvViewModel
import app.sbox.kmp.moatv.vod.VodSource
import app.sbox.kmp.moatv.vod.XtreamSeriesViewModel
import com.sbox.common.data.DebugConfig
import com.sbox.common.json.JsonArray
import com.sbox.common.json.JsonObject
import com.sbox.common.storage.ConfigStore
import io.github.aakira.napier.Napier
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * The account state of this device and the calls to the account server.
 *
 * The profiles activated on this device are in [cache] ("list": their codes in order, "map":
 * code -> profile). [currentCode] is the profile in use; its menu ("pinData") comes from the
 * account server, and one addon is created per menu entry that names one. Every refusal of the
 * account server reaches the caller as an error: an object with "errCode" (and the failure value
 * each caller checks), null or false.
 */
class MenuRepository {

    /** "list": the profile codes in order; "map": code -> profile (active_code, expire_date, style). */
    val cache = JsonObject()

    /** The request clients by name: "bmx", "goblin", "oass", "nxt", "plugflix", "ccont", "cocoappv". */
    val apiClients = HashMap<String, ApiBase>()

    /** Settings of the addons by addon id (cot_pc, user_agent), from the menu and the watchdog. */
    val plugins = JsonObject()

    val pinStore = PinStore()

    /** The series whose episode was opened last. */
    var lastSearchRequest = JsonObject()

    /** What the watchdog sends: "watching" (the screen shown) and "playEvt" (the item played). */
    val reports = JsonObject()

    private var code = ""
    private val homeInfo = JsonObject()
    private var pinData = JsonObject()
    private var pendingState = ConfigStore.getInstance().get("pendingState").asObject(JsonObject())
        .also { ConfigStore.getInstance().put("pendingState", it) }
    private val menuState = JsonObject()
    private var ipAddress = ""
    private var dialogShowing = false
    private val addons = HashMap<String, PageViewModel>()

    /** The watchdog of the profile in use: started with its menu, stopped at logout. */
    private val watchdog by lazy { PollingViewModel(this) }

    init {
        apiClients["bmx"] = ApiClient.getInstance()
        apiClients["goblin"] = ApiClient2()
        apiClients["oass"] = ApiService()
        apiClients["nxt"] = XtreamApi()
        apiClients["plugflix"] = PlugflixApi()
        apiClients["ccont"] = CcontApi()
        apiClients["cocoappv"] = HotEventsFetcher()
        cache.put("list", ArrayList<String>())
        cache.put("map", HashMap<String, JsonObject>())
    }

    /** The code (second key) of the profile in use. */
    val currentCode: String
        get() = code

    fun setCurrentCode(code: String) {
        this.code = code
    }

    /** The account's and the current menu's settings: expiry, prepayCode, hasMainLive, homeInfo... */
    fun getHomeInfo(): JsonObject = homeInfo

    /** The current profile's menu: "menu" (the entries), "fileName", "wdt", "wd", "plugins". */
    fun getPinData(): JsonObject = pinData

    /** The account being activated: "email" is its person_sn, sent with the account requests. */
    fun getPendingState(): JsonObject = pendingState

    fun setPendingState(state: JsonObject) {
        pendingState = state
        ConfigStore.getInstance().put("pendingState", state)
    }

    fun getMenuState(): JsonObject = menuState

    /** The addons of the current menu by addon id. */
    fun getAddons(): HashMap<String, PageViewModel> = addons

    fun getIpAddress(): String = ipAddress

    fun setIpAddress(ip: String) {
        ipAddress = ip
    }

    fun setDialogShowing(showing: Boolean) {
        dialogShowing = showing
    }

    /** The codes used on this device before, for the code picker: one {"code"} each. */
    fun buildCodeList(): ArrayList<JsonObject> {
        val codes = LinkedHashSet<String>()
        ConfigStore.getInstance().get("codeList").asArray(JsonArray()).forEach {
            it.asStringOrNull()?.let { c -> codes.add(c) }
        }
        profiles().values.forEach { p -> p.get("active_code").asStringOrNull()?.let { codes.add(it) } }
        return ArrayList(codes.filter { it.isNotEmpty() }.map { JsonObject().put("code", it) })
    }

    /** True while a profile is in use, so its code and expiry can be shown. */
    fun isActive(): Boolean = code.isNotEmpty() && profiles().containsKey(code)

    fun getEpgSettings(): JsonObject = homeInfo.get("epgSettings").asObject(JsonObject())

    fun getTmdbApiKey(): String = homeInfo.get("tmdbApiKey").asString("")

    /** Compares dotted versions part by part as numbers: negative when [a] is older than [b]. */
    fun compareVersions(a: String, b: String): Int {
        val x = a.split(".").map { it.trim().toIntOrNull() ?: 0 }
        val y = b.split(".").map { it.trim().toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) {
            val d = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
            if (d != 0) return d
        }
        return 0
    }

    /** True when the item is among its addon's favourites. */
    fun canHandle(json: JsonObject): Boolean = addonOf(json)?.isFavorite(json) ?: false

    fun addFavorite(item: JsonObject) {
        addonOf(item)?.addFavorite(item)
    }

    fun removeFavorite(item: JsonObject) {
        addonOf(item)?.removeFavorite(item)
    }

    fun lockChannel(item: JsonObject) {
        addonOf(item)?.lock(item)
    }

    fun unlockChannel(item: JsonObject) {
        addonOf(item)?.unlock(item)
    }

    /** True when the item's addon keeps it locked, whatever the PIN mode. */
    fun isLocked(item: JsonObject): Boolean = addonOf(item)?.isLocked(item) == true

    /** True when the item is locked and the PIN mode asks for the PIN now. */
    fun isProtected(item: JsonObject): Boolean = isLocked(item) && pinStore.isRequired()

    /**
     * Runs [onSuccess] once the PIN is entered right, or at once when the PIN mode asks for none
     * (or, in mode "once", it was entered already). A wrong PIN or a cancel runs nothing.
     */
    fun requestUnlock(onSuccess: () -> Unit) {
        if (!pinStore.isRequired()) {
            onSuccess()
            return
        }
        val send = DebugConfig.FeatureFlags.eventSender()
        send(JsonObject().apply {
            put("type", "pincode")
            put("action", "show")
            put("onDismiss", {})
            put("onStateChanged", { result: JsonObject ->
                send(JsonObject().put("type", "pincode").put("action", "hide"))
                if (pinStore.check(result.get("pin").asString(""))) onSuccess()
            })
        })
    }

    /** True when the request can be played: an addon of the menu resolves it, or it has a url. */
    fun isPlayable(request: JsonObject): Boolean = addonOf(request) != null || request.get("url").asString("").isNotEmpty()

    /** Adds the item played to its addon's watch history. */
    fun dispatchReset(request: JsonObject) {
        val addon = addonOf(request) ?: return
        if (addon.keepsHistory(request)) addon.addToHistory(request)
    }

    /** The saved play position data of an item ("p", "d", or a "map" of them by id). */
    fun getWatchProgress(item: JsonObject): JsonObject {
        val addon = addonOf(item) ?: return JsonObject()
        return if (addon.keepsPlayData(item)) addon.loadPlayData(item) else JsonObject()
    }

    /**
     * Takes the menu of the current profile: keeps it as pinData, its settings in homeInfo and
     * its plugins, creates the addons of its entries, reads the peer channel table and starts the
     * watchdog.
     */
    fun addCode(menu: JsonObject) {
        pinData = menu
        homeInfo.update(menu)
        menu.get("plugins").asObject(JsonObject()).forEach { id, value -> plugins.put(id, value) }
        addons.clear()
        (menu.get("menu").value() as? List<*>)?.forEach { entry ->
            val item = entry as? JsonObject ?: return@forEach
            registerAddon(item)
            (item.get("collections").value() as? List<*>)?.forEach { (it as? JsonObject)?.let { c -> registerAddon(c) } }
        }
        ApiClient2.peerCache.refresh(apiClients["goblin"] as ApiClient2, homeInfo)
        watchdog.restartWatchdog()
    }

    /**
     * Creates the addon that a menu entry names ("type" and "addonId"); its "url" is the page the
     * addon opens on, its "settings" what the addon reads: the Xtream account, the Plugflix "url"
     * and "servers", the playlist's "url" and "urlTemplate".
     */
    private fun registerAddon(entry: JsonObject) {
        val id = entry.get("addonId").asString("")
        if (id.isEmpty() || addons.containsKey(id)) return
        val settings = entry.get("settings").asObject(JsonObject())
        val addon: PageViewModel = when (val type = entry.get("type").asString("").lowercase()) {
            "xtreamlive" -> LiveTvViewModel(id, settings)
            "xtreamvod" -> VodSource(id, settings)
            "xtreamseries" -> XtreamSeriesViewModel(id, settings)
            "plugflix" -> PlugflixProvider(settings.get("url").asString(id))
                .also { PlayerPreferences.setConfig(settings.get("servers").asObject(JsonObject())) }
            "ccont" -> CcontProvider()
            "event" -> EventProvider()
            "samsung", "plex", "pluto" -> StreamProvider.create(type).apply {
                url = settings.get("url").asString(id)
                urlTemplate = settings.get("urlTemplate").asString("")
            }
            else -> return
        }
        addon.setAddonId(id)
        addons[id] = addon
        addon.reset()
    }

    private fun addonOf(item: JsonObject): PageViewModel? = addons[item.get("addonId").asString("")]

    @Suppress("UNCHECKED_CAST")
    private fun profiles(): HashMap<String, JsonObject> = cache.get("map").value() as HashMap<String, JsonObject>

    @Suppress("UNCHECKED_CAST")
    private fun codes(): ArrayList<String> = cache.get("list").value() as ArrayList<String>

    /** Keeps a code the account server accepted for the code picker. */
    private fun rememberCode(used: String) {
        if (used.isEmpty()) return
        val list = ConfigStore.getInstance().get("codeList").asArray(JsonArray())
        if (list.any { it.asString("") == used }) return
        list.add(used)
        ConfigStore.getInstance().put("codeList", list.raw())
        ConfigStore.save()
    }

    /** Stores the screen shown; the watchdog sends it. */
    suspend fun sendWatching(watching: JsonObject) {
        reports.put("watching", watching)
    }

    /** Stores the item played; the watchdog sends it once. */
    suspend fun sendPlayEvent(item: JsonObject) {
        reports.put("playEvt", item)
    }

    private val bmx: ApiClient get() = apiClients["bmx"] as ApiClient

    private val oass: ApiService get() = apiClients["oass"] as ApiService

    /** The reply of the account server; no reply, or one that is no JSON object, is an error. */
    private fun answer(text: String): JsonObject = try {
        JsonObject(text)
    } catch (e: Exception) {
        JsonObject().put("errCode", -1).put("errMsg", "no answer from the account server")
    }

    private fun refused(reply: JsonObject): Boolean = reply.has("errCode")

    /** Sends the watchdog report ("watching", "playEvt") and returns the reply. */
    suspend fun fetchWatching(): JsonObject = answer(bmx.reportPlayEvent(code, reports))

    /**
     * Activates a profile on this device with an activation code. On success ("result" true,
     * with the profile's "second_key" and "style") the profile joins [cache].
     */
    suspend fun activateCode(code: String): JsonObject {
        val reply = answer(bmx.activateCode(code))
        if (refused(reply) || reply.get("second_key").asString("").isEmpty()) return reply.put("result", false)
        val key = reply.get("second_key").asString()
        val profile = JsonObject().put("active_code", code)
        listOf("profile_name", "style", "expire_date", "expire_msg").forEach { if (reply.has(it)) profile.put(it, reply.get(it)) }
        if (!codes().contains(key)) codes().add(key)
        profiles()[key] = profile
        rememberCode(code)
        return reply.put("result", true)
    }

    /** The account of this device (checkAtStartup): opState, expiry, prepayCode, person_sn. */
    suspend fun fetchOassData(): JsonObject = answer(oass.checkAtStartup())

    /** Activates this device with a prepay code: "result" 0 with expiry, prepayCode, person_sn. */
    suspend fun fetchOassUrl(code: String?): JsonObject {
        val reply = answer(oass.actiByPrepayCode(code ?: "", ""))
        if (refused(reply) && !reply.has("result")) reply.put("result", reply.get("errCode").asInt(-1))
        if (reply.get("result").asInt(-1) == 0) rememberCode(code ?: "")
        return reply
    }

    /** The menu of the profile [key]; an "errCode" in it tells the refusal. */
    suspend fun refreshMenu(key: String): JsonObject = answer(bmx.queryBoot(key))

    /**
     * The profiles of this account ("profiles": second_key, profile_name, style, expire_date, active_code)
     * and "latestApp"; they replace [cache]'s, the last profile used first.
     */
    suspend fun recoverProfiles(): JsonObject {
        val reply = answer(bmx.activate("recover"))
        if (refused(reply)) return reply
        val last = ConfigStore.getInstance().get("appConfig").get("lastProfileId").asString("")
        codes().clear()
        profiles().clear()
        reply.get("profiles").asArray(JsonArray()).forEach {
            val profile = it.asObject(JsonObject())
            val key = profile.get("second_key").asString("")
            if (key.isEmpty()) return@forEach
            if (key == last) codes().add(0, key) else codes().add(key)
            profiles()[key] = profile
        }
        return reply
    }

    /** The menu list of the given type for this account; a menu in it becomes the current one. */
    suspend fun getMenuList(type: String): JsonObject {
        val reply = answer(bmx.activate(type))
        if (!refused(reply) && reply.has("menu")) addCode(reply)
        return reply
    }

    /** Switches to the profile [id]: its menu once the account server grants it, else null. */
    suspend fun materialize(id: String): JsonObject? {
        if (refused(answer(bmx.redeem(id)))) return null
        val menu = refreshMenu(id)
        if (refused(menu)) return null
        setCurrentCode(id)
        addCode(menu)
        return menu
    }

    /** Removes the profile [id] from this device on the account server; false when refused. */
    suspend fun checkStatus(id: String): Boolean = !refused(answer(bmx.queryWd(id)))

    /** Leaves the current profile (and with [all], every profile and the account) on this device. */
    suspend fun logout(all: Boolean) {
        code = ""
        pinData = JsonObject()
        homeInfo.clear()
        plugins.clear()
        addons.clear()
        reports.clear()
        pinStore.clear()
        watchdog.stopWatchdog()
        if (all) {
            codes().clear()
            profiles().clear()
            setPendingState(JsonObject())
            ConfigStore.save()
        }
        Napier.i("logout, all profiles: $all")
    }

    /** [fetchOassData] in the compiled form that [FetchAccountInfoContinuation] resumes. */
    @JvmName("fetchAccountInfoAsync")
    fun fetchAccountInfo(key: Any?, continuation: Continuation<Any?>): Any? =
        suspend { fetchOassData() as Any? }.startCoroutineUninterceptedOrReturn(continuation)

    /** [fetchOassUrl] in the compiled form that [FetchOassUrlContinuation] resumes. */
    @JvmName("fetchOassUrlAsync")
    fun fetchOassUrl(code: Any?, continuation: Continuation<Any?>): Any? =
        suspend { fetchOassUrl(code as String?) as Any? }.startCoroutineUninterceptedOrReturn(continuation)

    /**
     * The parental PIN (stored as "pinCode", else the menu's "pinCode") and whether it was
     * entered in this session; "pinMode" none / once / everyone says when it is asked.
     */
    inner class PinStore {
        private var pin = ""
        private var entered = false

        fun load() {
            pin = ConfigStore.getInstance().get("pinCode").asString(pinData.get("pinCode").asString("0000"))
        }

        fun clear() {
            pin = ""
            entered = false
        }

        fun isRequired(): Boolean = when (ConfigStore.getInstance().get("pinMode").asString("everyone")) {
            "none" -> false
            "once" -> !entered
            else -> true
        }

        fun check(typed: String): Boolean {
            if (pin.isEmpty()) load()
            entered = typed == pin
            return entered
        }
    }

    companion object {
        @Volatile
        private var repository: MenuRepository? = null

        @JvmStatic
        fun getInstance(): MenuRepository = repository ?: synchronized(this) {
            repository ?: MenuRepository().also { repository = it }
        }

        @JvmStatic
        fun setInstance(instance: MenuRepository) {
            repository = instance
        }
    }
}
