package app.sbox.kmp.moatv.screen

import app.resources.ResourceReader
import io.github.alexzhirkevich.compottie.LottieCompositionSpec

internal class LoadLoaderSpecLambda {
    /**
     * Load Lottie animation JSON from resources.
     * Returns a JsonString spec for LottieAnimation.
     */
    suspend operator fun invoke(): LottieCompositionSpec {
        // The whole file is read and decoded as UTF-8 on every call, with nothing cached.
        return LottieCompositionSpec.JsonString(
            ResourceReader.readBytes("files/loader.json").decodeToString()
        )
    }
}
