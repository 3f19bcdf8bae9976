package app.resources

/**
 * Declares no members, so it holds no state to keep consistent.
 */
object EmptyHolderTwo {
}
