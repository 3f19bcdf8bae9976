/*
 * Navigation destination for the splash screen, keyed by the route string "splash".
 */
package app.sbox.kmp.moatv.navigation

object SplashRoute : Route("splash")
