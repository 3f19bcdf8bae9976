@file:OptIn(InternalResourceApi::class)

package moatv.composeapp.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.readResourceBytes

/**
 * The app's compose resources, in the form the Compose Gradle plugin generates: strings in
 * values/strings.commonMain.cvr, drawables and files in their folders under
 * composeResources/moatv.composeapp.generated.resources/ on the class path.
 */
public object Res {
    /**
     * Reads a file of the resources folder, [path] relative to it, e.g. "files/loading.json".
     */
    public suspend fun readBytes(path: String): ByteArray =
        readResourceBytes("composeResources/moatv.composeapp.generated.resources/" + path)

    public object drawable

    public object string
}
