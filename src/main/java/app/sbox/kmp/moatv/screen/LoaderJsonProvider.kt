/*
 * Reads the bundled loader animation file, decodes its bytes as UTF-8 text and wraps the text as a
 * Lottie JSON composition spec.
 */
package app.sbox.kmp.moatv.screen

import app.resources.ResourceReader
import io.github.alexzhirkevich.compottie.LottieCompositionSpec

class LoaderJsonProvider {

    suspend fun runWithScope(): LottieCompositionSpec {
        val bytes = ResourceReader.readBytes("files/loader.json")
        val text = bytes.decodeToString()
        return LottieCompositionSpec.JsonString(text)
    }
}
