/*
 * Reads packaged Compose resource files as raw bytes, suspending while they load.
 */
@file:OptIn(InternalResourceApi::class)

package app.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.readResourceBytes

object ResourceReader {
    suspend fun readBytes(path: String): ByteArray {
        // The path must be relative to the generated resources folder; it is appended as-is, with
        // no slash handling.
        return readResourceBytes("composeResources/moatv.composeapp.generated.resources/" + path)
    }
}
