/*
 * Navigation destination for the cast player screen, keyed by "castplayer".
 */
package app.sbox.kmp.moatv.navigation

object CastPlayerRoute : Route("castplayer")
