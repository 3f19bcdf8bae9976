package app.sbox.kmp.moatv.playback

/** The addon and query mark that LoadAddonMenuLambda names; nothing starts that lambda, so none is made. */
class MenuAddon : PageViewModel() {
    companion object {
        const val AppTitle = "MoaTV"
    }
}
