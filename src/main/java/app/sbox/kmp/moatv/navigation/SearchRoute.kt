/*
 * Navigation destination for the search screen, keyed by the route string "search".
 */
package app.sbox.kmp.moatv.navigation

object SearchRoute : Route("search")
