/*
 * Navigation destination for the video player screen, keyed by "videoplayer".
 */
package app.sbox.kmp.moatv.navigation

object VideoPlayerRoute : Route("videoplayer")
