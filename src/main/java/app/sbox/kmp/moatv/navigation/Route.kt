package app.sbox.kmp.moatv.navigation

/**
 * Navigation destination; route holds the string key it is addressed by.
 */
sealed class Route(val route: String)

/** The route object itself, as the callers that reach it through its singleton name read it. */
val <T : Route> T.instance: T
    get() = this
