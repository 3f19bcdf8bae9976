/*
 * Navigation destination for the sub-browser screen, keyed by the route string "subbrowser".
 */
package app.sbox.kmp.moatv.navigation

object SubBrowserRoute : Route("subbrowser")
