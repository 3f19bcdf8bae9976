package app.resources

/**
 * The drawable holder of the generated resources, Res.drawable, under the name its callers use.
 */
typealias EmptyHolder = moatv.composeapp.generated.resources.Res.drawable
