/*
 * Reads the files/loader.json resource bytes, decodes them as UTF-8 and wraps the text as a Lottie
 * JSON spec.
 */
package app.sbox.kmp.moatv.screen

import app.resources.ResourceReader
import io.github.alexzhirkevich.compottie.LottieCompositionSpec

internal class LottieSpecLoader() {
    suspend fun loadJson(): LottieCompositionSpec {
        return LottieCompositionSpec.JsonString(ResourceReader.readBytes("files/loader.json").decodeToString())
    }
}
