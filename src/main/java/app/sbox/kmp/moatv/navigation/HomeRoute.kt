/*
 * Navigation destination for the home screen, keyed by the route string "home".
 */
package app.sbox.kmp.moatv.navigation

object HomeRoute : Route("home")
