/*
 * Navigation destination for the content details screen, keyed by "contentdetails".
 */
package app.sbox.kmp.moatv.navigation

object ContentDetailsRoute : Route("contentdetails")
