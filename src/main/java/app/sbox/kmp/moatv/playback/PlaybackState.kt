package app.sbox.kmp.moatv.playback

/**
 * Represents the current state of the player.
 */
enum class PlaybackState {
    /**
     * Neither loading nor ready; has no comment of its own.
     */
    None,

    /** The player is currently loading content. */
    Loading,

    /** The player is ready for playback. */
    Ready,
}
