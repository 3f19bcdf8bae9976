/*
 * Builds a Compose StringResource for each key of the app's shared strings file and exposes it as
 * a property on Res.string. On first use, a private holder object reads the whole file from the
 * class path and indexes every line by its key, recording where that line sits in bytes. Each
 * resource then points at just its own slice of the file. Public extension properties forward to
 * the holder's lazy properties, so callers such as VideoPlayerRowContent write Res.string.back and
 * pass it to stringResource. The file must be on the class path, and every key named here must
 * appear in it, or reading that key throws.
 */
@file:OptIn(InternalResourceApi::class)

package moatv.composeapp.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * The index scan and every ResourceItem share this path, so the bytes that were measured are the
 * bytes later sliced. The path is looked up from the class path root, with the same prefix that
 * Res.readBytes uses.
 */
private const val STRINGS_PATH = "composeResources/moatv.composeapp.generated.resources/values/strings.commonMain.cvr"

/**
 * The first access to any Res.string property loads this object, which runs the index scan below
 * before any property is created. The whole file is read once, at that point.
 */
private object CommonMainString0 {
    /**
     * Byte offset and length of each key's line in the strings file, read once when the object
     * loads, so they stay right whenever the file changes.
     */
    private val lines: Map<String, Pair<Long, Long>> = run {
        // The class loader resolves the path from the class path root. The !! throws
        // NullPointerException when the file is absent, which fails this object's initialization.
        // use closes the stream once readBytes has the full content.
        val bytes = CommonMainString0::class.java.classLoader.getResourceAsStream(STRINGS_PATH)!!.use { it.readBytes() }
        // Keyed by each line's key. A duplicate key keeps the offset of its last line, since the
        // later put overwrites the earlier one.
        val result = HashMap<String, Pair<Long, Long>>()
        // Offsets are counted in bytes, not characters, because the ResourceItem offsets built
        // from them address the raw file.
        var start = 0
        // An empty file leaves the map empty, so every later create call throws.
        while (start < bytes.size) {
            // end restarts at start for each line, so an empty line ends up with end == start.
            var end = start
            // The scan looks for the newline in the raw bytes before decoding. In UTF-8 the byte
            // 0x0A only ever encodes the newline itself, so a multi-byte character cannot cut a
            // line short. end stops on the newline, or at bytes.size for a last line that has
            // none.
            while (end < bytes.size && bytes[end] != '\n'.code.toByte()) end++
            val key = bytes.decodeToString(start, end).split("|")[1]
            // The key is the second '|'-separated field of the decoded line, so a line reading
            // p|back|q is stored under back. A line with no '|', including an empty one, makes
            // split return one element, and [1] throws IndexOutOfBoundsException. The length end -
            // start leaves out the newline: a first line of bytes 0 to 19, with its newline at
            // byte 20, maps to (0, 20).
            result[key] = Pair(start.toLong(), (end - start).toLong())
            // Steps past the newline, so the next line in the example starts at 21. A file ending
            // in one newline finishes with start == bytes.size and adds no empty entry. For a last
            // line with no newline, end equals bytes.size, so start becomes bytes.size + 1, which
            // also ends the loop.
            start = end + 1
        }
        // Nothing writes to the map after this point, so every create call reads the same fixed
        // index.
        result
    }

    /**
     * getValue throws NoSuchElementException when the file has no line for the key. That failure
     * surfaces on the first read of that one property, not when the object loads.
     */
    private fun create(key: String): StringResource {
        val (offset, size) = lines.getValue(key)
        // The result carries id "string:" + key, the key itself and a single unqualified item
        // spanning only that key's line, such as (0, 20) in the example above, so only that slice
        // is read for the string.
        return StringResource("string:" + key, key, setOf(ResourceItem(setOf(), STRINGS_PATH, offset, size)))
    }

    /**
     * Each property wraps create in by lazy: the first read builds the resource and later reads
     * get the same instance. A property that is never read never calls create.
     */
    val activation_failed: StringResource by lazy { create("activation_failed") }
    val activeCode: StringResource by lazy { create("activeCode") }
    val addFavorite: StringResource by lazy { create("addFavorite") }
    val addFavoriteLabel: StringResource by lazy { create("addFavoriteLabel") }
    val alertTitle: StringResource by lazy { create("alertTitle") }
    val alert_button: StringResource by lazy { create("alert_button") }
    val all: StringResource by lazy { create("all") }
    val all_categories: StringResource by lazy { create("all_categories") }
    val app_name: StringResource by lazy { create("app_name") }
    val audio_track: StringResource by lazy { create("audio_track") }
    /**
     * VideoPlayerRowContent reads this through Res.string.back for the video player's back-button
     * label.
     */
    val back: StringResource by lazy { create("back") }
    val button_name: StringResource by lazy { create("button_name") }
    val caption: StringResource by lazy { create("caption") }
    val changePin: StringResource by lazy { create("changePin") }
    val channelPackage: StringResource by lazy { create("channelPackage") }
    val codePickerTitle: StringResource by lazy { create("codePickerTitle") }
    val confirmButtonText: StringResource by lazy { create("confirmButtonText") }
    val default_description: StringResource by lazy { create("default_description") }
    val deselect_all: StringResource by lazy { create("deselect_all") }
    val deviceInfoGroup: StringResource by lazy { create("deviceInfoGroup") }
    val deviceSerial: StringResource by lazy { create("deviceSerial") }
    val dialog_title: StringResource by lazy { create("dialog_title") }
    val doneText: StringResource by lazy { create("doneText") }
    val emptyChannels: StringResource by lazy { create("emptyChannels") }
    val emptyCodeMessage: StringResource by lazy { create("emptyCodeMessage") }
    val error_message: StringResource by lazy { create("error_message") }
    val error_title: StringResource by lazy { create("error_title") }
    val expiryDate: StringResource by lazy { create("expiryDate") }
    val favorite: StringResource by lazy { create("favorite") }
    val favorites: StringResource by lazy { create("favorites") }
    val folderName: StringResource by lazy { create("folderName") }
    val genreLabel: StringResource by lazy { create("genreLabel") }
    val groupHintText: StringResource by lazy { create("groupHintText") }
    val history: StringResource by lazy { create("history") }
    val home: StringResource by lazy { create("home") }
    val input_title: StringResource by lazy { create("input_title") }
    val invalid_activation_code: StringResource by lazy { create("invalid_activation_code") }
    val label: StringResource by lazy { create("label") }
    val license_body: StringResource by lazy { create("license_body") }
    val license_title: StringResource by lazy { create("license_title") }
    val live: StringResource by lazy { create("live") }
    val liveTvGroup: StringResource by lazy { create("liveTvGroup") }
    val loadTitle: StringResource by lazy { create("loadTitle") }
    val loaderText: StringResource by lazy { create("loaderText") }
    val lockGroup: StringResource by lazy { create("lockGroup") }
    val lockLabel: StringResource by lazy { create("lockLabel") }
    val logoutConfirmMessage: StringResource by lazy { create("logoutConfirmMessage") }
    val logoutFailedMessage: StringResource by lazy { create("logoutFailedMessage") }
    val logoutTitle: StringResource by lazy { create("logoutTitle") }
    val not_select_group: StringResource by lazy { create("not_select_group") }
    val open_path: StringResource by lazy { create("open_path") }
    val operatorNotice: StringResource by lazy { create("operatorNotice") }
    val pinMode: StringResource by lazy { create("pinMode") }
    val pinModeEveryone: StringResource by lazy { create("pinModeEveryone") }
    val pinModeNone: StringResource by lazy { create("pinModeNone") }
    val pinModeOnce: StringResource by lazy { create("pinModeOnce") }
    val plugflixGroup: StringResource by lazy { create("plugflixGroup") }
    val plugflixLanguage: StringResource by lazy { create("plugflixLanguage") }
    val primaryActionLabel: StringResource by lazy { create("primaryActionLabel") }
    val profiles: StringResource by lazy { create("profiles") }
    val profilesLabel: StringResource by lazy { create("profilesLabel") }
    val profilesTitle: StringResource by lazy { create("profilesTitle") }
    val removeFavorite: StringResource by lazy { create("removeFavorite") }
    val removeFavoriteLabel: StringResource by lazy { create("removeFavoriteLabel") }
    val remove_profile_error: StringResource by lazy { create("remove_profile_error") }
    val remove_profile_message: StringResource by lazy { create("remove_profile_message") }
    val save: StringResource by lazy { create("save") }
    val seasonsLabel: StringResource by lazy { create("seasonsLabel") }
    val secondaryActionLabel: StringResource by lazy { create("secondaryActionLabel") }
    val sectionLabel: StringResource by lazy { create("sectionLabel") }
    val select_all: StringResource by lazy { create("select_all") }
    val select_group: StringResource by lazy { create("select_group") }
    val settings: StringResource by lazy { create("settings") }
    val showInputTitle: StringResource by lazy { create("showInputTitle") }
    val splashTvBox: StringResource by lazy { create("splashTvBox") }
    val splash_lib_team: StringResource by lazy { create("splash_lib_team") }
    val str_tv_home_page_title: StringResource by lazy { create("str_tv_home_page_title") }
    val subtitleTitle: StringResource by lazy { create("subtitleTitle") }
    val title: StringResource by lazy { create("title") }
    val unlockLabel: StringResource by lazy { create("unlockLabel") }
    val upcomingLabel: StringResource by lazy { create("upcomingLabel") }
    val urlLabel: StringResource by lazy { create("urlLabel") }
    val version: StringResource by lazy { create("version") }
    val video_contents: StringResource by lazy { create("video_contents") }
    val warning: StringResource by lazy { create("warning") }
    val watchNow: StringResource by lazy { create("watchNow") }
    val watched: StringResource by lazy { create("watched") }
    /**
     * Each key must match a line's second field exactly, case included, because lookups go through
     * the HashMap by the whole string.
     */
    val yearFallback: StringResource by lazy { create("yearFallback") }
}

/**
 * Each extension property on Res.string forwards to the matching holder property. The holder and
 * its index stay private, while callers share one instance per key.
 */
public val Res.string.activation_failed: StringResource
    get() = CommonMainString0.activation_failed

public val Res.string.activeCode: StringResource
    get() = CommonMainString0.activeCode

public val Res.string.addFavorite: StringResource
    get() = CommonMainString0.addFavorite

public val Res.string.addFavoriteLabel: StringResource
    get() = CommonMainString0.addFavoriteLabel

public val Res.string.alertTitle: StringResource
    get() = CommonMainString0.alertTitle

public val Res.string.alert_button: StringResource
    get() = CommonMainString0.alert_button

public val Res.string.all: StringResource
    get() = CommonMainString0.all

public val Res.string.all_categories: StringResource
    get() = CommonMainString0.all_categories

public val Res.string.app_name: StringResource
    get() = CommonMainString0.app_name

public val Res.string.audio_track: StringResource
    get() = CommonMainString0.audio_track

public val Res.string.back: StringResource
    get() = CommonMainString0.back

public val Res.string.button_name: StringResource
    get() = CommonMainString0.button_name

public val Res.string.caption: StringResource
    get() = CommonMainString0.caption

public val Res.string.changePin: StringResource
    get() = CommonMainString0.changePin

public val Res.string.channelPackage: StringResource
    get() = CommonMainString0.channelPackage

public val Res.string.codePickerTitle: StringResource
    get() = CommonMainString0.codePickerTitle

public val Res.string.confirmButtonText: StringResource
    get() = CommonMainString0.confirmButtonText

public val Res.string.default_description: StringResource
    get() = CommonMainString0.default_description

public val Res.string.deselect_all: StringResource
    get() = CommonMainString0.deselect_all

public val Res.string.deviceInfoGroup: StringResource
    get() = CommonMainString0.deviceInfoGroup

public val Res.string.deviceSerial: StringResource
    get() = CommonMainString0.deviceSerial

public val Res.string.dialog_title: StringResource
    get() = CommonMainString0.dialog_title

public val Res.string.doneText: StringResource
    get() = CommonMainString0.doneText

public val Res.string.emptyChannels: StringResource
    get() = CommonMainString0.emptyChannels

public val Res.string.emptyCodeMessage: StringResource
    get() = CommonMainString0.emptyCodeMessage

public val Res.string.error_message: StringResource
    get() = CommonMainString0.error_message

public val Res.string.error_title: StringResource
    get() = CommonMainString0.error_title

public val Res.string.expiryDate: StringResource
    get() = CommonMainString0.expiryDate

public val Res.string.favorite: StringResource
    get() = CommonMainString0.favorite

public val Res.string.favorites: StringResource
    get() = CommonMainString0.favorites

public val Res.string.folderName: StringResource
    get() = CommonMainString0.folderName

public val Res.string.genreLabel: StringResource
    get() = CommonMainString0.genreLabel

public val Res.string.groupHintText: StringResource
    get() = CommonMainString0.groupHintText

public val Res.string.history: StringResource
    get() = CommonMainString0.history

public val Res.string.home: StringResource
    get() = CommonMainString0.home

public val Res.string.input_title: StringResource
    get() = CommonMainString0.input_title

public val Res.string.invalid_activation_code: StringResource
    get() = CommonMainString0.invalid_activation_code

public val Res.string.label: StringResource
    get() = CommonMainString0.label

public val Res.string.license_body: StringResource
    get() = CommonMainString0.license_body

public val Res.string.license_title: StringResource
    get() = CommonMainString0.license_title

public val Res.string.live: StringResource
    get() = CommonMainString0.live

public val Res.string.liveTvGroup: StringResource
    get() = CommonMainString0.liveTvGroup

public val Res.string.loadTitle: StringResource
    get() = CommonMainString0.loadTitle

public val Res.string.loaderText: StringResource
    get() = CommonMainString0.loaderText

public val Res.string.lockGroup: StringResource
    get() = CommonMainString0.lockGroup

public val Res.string.lockLabel: StringResource
    get() = CommonMainString0.lockLabel

public val Res.string.logoutConfirmMessage: StringResource
    get() = CommonMainString0.logoutConfirmMessage

public val Res.string.logoutFailedMessage: StringResource
    get() = CommonMainString0.logoutFailedMessage

public val Res.string.logoutTitle: StringResource
    get() = CommonMainString0.logoutTitle

public val Res.string.not_select_group: StringResource
    get() = CommonMainString0.not_select_group

public val Res.string.open_path: StringResource
    get() = CommonMainString0.open_path

public val Res.string.operatorNotice: StringResource
    get() = CommonMainString0.operatorNotice

public val Res.string.pinMode: StringResource
    get() = CommonMainString0.pinMode

public val Res.string.pinModeEveryone: StringResource
    get() = CommonMainString0.pinModeEveryone

public val Res.string.pinModeNone: StringResource
    get() = CommonMainString0.pinModeNone

public val Res.string.pinModeOnce: StringResource
    get() = CommonMainString0.pinModeOnce

public val Res.string.plugflixGroup: StringResource
    get() = CommonMainString0.plugflixGroup

public val Res.string.plugflixLanguage: StringResource
    get() = CommonMainString0.plugflixLanguage

public val Res.string.primaryActionLabel: StringResource
    get() = CommonMainString0.primaryActionLabel

public val Res.string.profiles: StringResource
    get() = CommonMainString0.profiles

public val Res.string.profilesLabel: StringResource
    get() = CommonMainString0.profilesLabel

public val Res.string.profilesTitle: StringResource
    get() = CommonMainString0.profilesTitle

public val Res.string.removeFavorite: StringResource
    get() = CommonMainString0.removeFavorite

public val Res.string.removeFavoriteLabel: StringResource
    get() = CommonMainString0.removeFavoriteLabel

public val Res.string.remove_profile_error: StringResource
    get() = CommonMainString0.remove_profile_error

public val Res.string.remove_profile_message: StringResource
    get() = CommonMainString0.remove_profile_message

public val Res.string.save: StringResource
    get() = CommonMainString0.save

public val Res.string.seasonsLabel: StringResource
    get() = CommonMainString0.seasonsLabel

public val Res.string.secondaryActionLabel: StringResource
    get() = CommonMainString0.secondaryActionLabel

public val Res.string.sectionLabel: StringResource
    get() = CommonMainString0.sectionLabel

public val Res.string.select_all: StringResource
    get() = CommonMainString0.select_all

public val Res.string.select_group: StringResource
    get() = CommonMainString0.select_group

public val Res.string.settings: StringResource
    get() = CommonMainString0.settings

public val Res.string.showInputTitle: StringResource
    get() = CommonMainString0.showInputTitle

public val Res.string.splashTvBox: StringResource
    get() = CommonMainString0.splashTvBox

public val Res.string.splash_lib_team: StringResource
    get() = CommonMainString0.splash_lib_team

public val Res.string.str_tv_home_page_title: StringResource
    get() = CommonMainString0.str_tv_home_page_title

public val Res.string.subtitleTitle: StringResource
    get() = CommonMainString0.subtitleTitle

public val Res.string.title: StringResource
    get() = CommonMainString0.title

public val Res.string.unlockLabel: StringResource
    get() = CommonMainString0.unlockLabel

public val Res.string.upcomingLabel: StringResource
    get() = CommonMainString0.upcomingLabel

public val Res.string.urlLabel: StringResource
    get() = CommonMainString0.urlLabel

public val Res.string.version: StringResource
    get() = CommonMainString0.version

public val Res.string.video_contents: StringResource
    get() = CommonMainString0.video_contents

public val Res.string.warning: StringResource
    get() = CommonMainString0.warning

public val Res.string.watchNow: StringResource
    get() = CommonMainString0.watchNow

public val Res.string.watched: StringResource
    get() = CommonMainString0.watched

public val Res.string.yearFallback: StringResource
    get() = CommonMainString0.yearFallback
