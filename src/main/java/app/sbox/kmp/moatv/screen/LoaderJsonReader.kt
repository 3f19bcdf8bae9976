/*
 * Reads the bundled files/loader.json resource, decodes the bytes as UTF-8 text and wraps the text
 * as a Lottie JSON composition spec. Invoking the object is the same as calling runSuspend.
 */
package app.sbox.kmp.moatv.screen

import app.resources.ResourceReader
import io.github.alexzhirkevich.compottie.LottieCompositionSpec

/**
 * 读取 loader.json 并解码为 LottieCompositionSpec
 */
class LoaderJsonReader : suspend () -> LottieCompositionSpec {

    override suspend fun invoke(): LottieCompositionSpec = runSuspend()

    suspend fun runSuspend(): LottieCompositionSpec {
        val content = ResourceReader.readBytes("files/loader.json").decodeToString()
        return LottieCompositionSpec.JsonString(content)
    }
}
