/*
 * Reads files/loader.json from the bundled resources, decodes the bytes as text and wraps that
 * text as a JSON Lottie composition spec.
 */
package app.sbox.kmp.moatv.screen

import app.resources.ResourceReader
import io.github.alexzhirkevich.compottie.LottieCompositionSpec

internal class LoadLoaderJson {
    suspend fun loadSpec(): LottieCompositionSpec =
        ResourceReader
            .readBytes("files/loader.json")
            .decodeToString()
            .let { LottieCompositionSpec.JsonString(it) }
}
