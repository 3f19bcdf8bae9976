package app.resources

/**
 * The string holder of the generated resources, Res.string, under the name its callers use.
 */
typealias EmptyHolderTwo = moatv.composeapp.generated.resources.Res.string
