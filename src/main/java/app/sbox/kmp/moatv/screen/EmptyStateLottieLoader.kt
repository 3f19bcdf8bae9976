package app.sbox.kmp.moatv.screen

import app.resources.ResourceReader
import io.github.alexzhirkevich.compottie.LottieCompositionSpec

/**
 * Loads the Lottie composition spec for the loader animation.
 */
internal class EmptyStateLottieLoader {

    /**
     * Reads the same files/loader.json as the other loaders, again on every call.
     */
    suspend fun loadComposition(): LottieCompositionSpec {
        val jsonString = ResourceReader.readBytes("files/loader.json").decodeToString()
        return LottieCompositionSpec.JsonString(jsonString)
    }
}
