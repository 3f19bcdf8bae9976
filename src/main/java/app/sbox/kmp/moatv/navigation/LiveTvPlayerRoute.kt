/*
 * Navigation destination for the live TV player, keyed by "livetvplayer".
 */
package app.sbox.kmp.moatv.navigation

object LiveTvPlayerRoute : Route("livetvplayer")
