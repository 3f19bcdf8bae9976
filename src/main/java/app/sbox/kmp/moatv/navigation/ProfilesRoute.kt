/*
 * Navigation destination for the profiles screen, keyed by the route string "profiles".
 */
package app.sbox.kmp.moatv.navigation

object ProfilesRoute : Route("profiles")
