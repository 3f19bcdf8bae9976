/*
 * Reads files/loader.json from the bundled resources, decodes the bytes as UTF-8 and passes the
 * text to Lottie as a JSON-string spec.
 */
package app.sbox.kmp.moatv.screen

import app.resources.ResourceReader
import io.github.alexzhirkevich.compottie.LottieCompositionSpec

// Lottie composition for the loader animation.
class LoaderCompositionLoader {
    suspend operator fun invoke(): LottieCompositionSpec {
        val bytes = ResourceReader.readBytes("files/loader.json")
        return LottieCompositionSpec.JsonString(bytes.decodeToString())
    }
}
