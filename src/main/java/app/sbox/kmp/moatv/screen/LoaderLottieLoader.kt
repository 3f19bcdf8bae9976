/*
 * Reads the bundled files/loader.json as UTF-8 text and wraps it as a Lottie JSON composition
 * spec.
 */
package app.sbox.kmp.moatv.screen

import app.resources.ResourceReader
import io.github.alexzhirkevich.compottie.LottieCompositionSpec

internal class LoaderLottieLoader {
    suspend fun loadComposition(): LottieCompositionSpec {
        val jsonString = ResourceReader.readBytes("files/loader.json").decodeToString()
        return LottieCompositionSpec.JsonString(jsonString)
    }
}
