/*
 * Loads a bundled Lottie JSON file and hands it to Compottie as a composition spec.
 */
package app.sbox.kmp.moatv.screen

import moatv.composeapp.generated.resources.Res
import io.github.alexzhirkevich.compottie.LottieCompositionSpec

object LoaderSpecLoader {

    suspend fun loadSpec(): LottieCompositionSpec {
        // Read bytes from resources
        val bytes = Res.readBytes("files/loader.json")
        // The bytes are decoded as UTF-8 text.
        return LottieCompositionSpec.JsonString(bytes.decodeToString())
    }
}
