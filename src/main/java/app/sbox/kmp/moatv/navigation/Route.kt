/*
 * Sealed base of the navigation destinations, each an object holding one route string.
 */
package app.sbox.kmp.moatv.navigation

sealed class Route(val route: String)
