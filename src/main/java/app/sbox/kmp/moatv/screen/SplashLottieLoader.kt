/*
 * Builds a Lottie JSON composition spec from the UTF-8 text of files/loader.json, the file
 * LoaderLottieLoader reads.
 */
package app.sbox.kmp.moatv.screen

import app.resources.ResourceReader
import io.github.alexzhirkevich.compottie.LottieCompositionSpec

internal class SplashLottieLoader {
    suspend fun loadComposition(): LottieCompositionSpec {
        val jsonString = ResourceReader.readBytes("files/loader.json").decodeToString()
        return LottieCompositionSpec.JsonString(jsonString)
    }
}
