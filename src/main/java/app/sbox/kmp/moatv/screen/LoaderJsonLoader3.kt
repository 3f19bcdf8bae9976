/*
 * Reads the bundled files/loader.json resource, decodes its bytes as UTF-8 text, and wraps that
 * text as a Lottie JSON composition spec.
 */
package app.sbox.kmp.moatv.screen

import app.resources.ResourceReader
import io.github.alexzhirkevich.compottie.LottieCompositionSpec

class LoaderJsonLoader3 {
    suspend fun runSuspend(): LottieCompositionSpec {
        return LottieCompositionSpec.JsonString(
            ResourceReader.readBytes(
                path = "files/loader.json"
            ).decodeToString()
        )
    }
}
