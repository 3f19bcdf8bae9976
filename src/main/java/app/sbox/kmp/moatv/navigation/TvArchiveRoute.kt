/*
 * Navigation destination for the TV archive screen, keyed by "tvarchive".
 */
package app.sbox.kmp.moatv.navigation

object TvArchiveRoute : Route("tvarchive")
