/*
 * Reads the bundled loader animation file and wraps its decoded text as a Lottie composition spec.
 */
package app.sbox.kmp.moatv.screen

import app.resources.ResourceReader
import io.github.alexzhirkevich.compottie.LottieCompositionSpec

class LoaderJsonLoader {
    suspend fun runSuspend() =
        LottieCompositionSpec.JsonString(
            ResourceReader.readBytes(
                "files/loader.json"
            ).decodeToString()
        );
}
