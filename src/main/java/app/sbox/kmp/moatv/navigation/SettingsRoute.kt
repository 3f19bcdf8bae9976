/*
 * Navigation destination for the settings screen, keyed by the route string "settings".
 */
package app.sbox.kmp.moatv.navigation

object SettingsRoute : Route("settings")
