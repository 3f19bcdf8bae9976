/*
 * Loads the bundled loader animation JSON and wraps it as a Lottie composition spec for display.
 */
package app.sbox.kmp.moatv.screen

import io.github.alexzhirkevich.compottie.LottieCompositionSpec
import app.resources.ResourceReader

class LottieLoaderAnimation {

    suspend fun composition(): LottieCompositionSpec =
        LottieCompositionSpec.JsonString(ResourceReader.readBytes("files/loader.json").decodeToString())
}
