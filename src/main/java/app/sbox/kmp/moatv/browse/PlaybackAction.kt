/*
 * Action ids stored in a button's "id"; the two favorite ids swap on each press.
 */
package app.sbox.kmp.moatv.browse

enum class PlaybackAction {
    WatchNow, AddFav, DeleteFav
}
