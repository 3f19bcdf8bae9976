/*
 * Reads the bundled files/loader.json resource as UTF-8 text and wraps it as a Compottie Lottie
 * JSON composition spec.
 */
package app.sbox.kmp.moatv.screen

import app.resources.ResourceReader
import io.github.alexzhirkevich.compottie.LottieCompositionSpec

internal class LoaderJsonLoader2 {
    suspend fun loadJson(): LottieCompositionSpec {
        val bytes = ResourceReader.readBytes("files/loader.json").decodeToString()

        return LottieCompositionSpec.JsonString(bytes)
    }
}
