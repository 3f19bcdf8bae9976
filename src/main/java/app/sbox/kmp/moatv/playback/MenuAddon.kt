package app.sbox.kmp.moatv.playback

/**
 * Addon of a menu entry that opens the account's own menu: selecting it shows the first menu item
 * instead of addon pages.
 */
class MenuAddon : PageViewModel() {
    companion object {
        /** Marks the browse query while the menu is being opened. */
        const val AppTitle = "MoaTV"
    }
}
