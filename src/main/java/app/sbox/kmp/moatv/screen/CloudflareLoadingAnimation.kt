package app.sbox.kmp.moatv.screen

import app.resources.ResourceReader
import kotlinx.coroutines.runBlocking

/**
 * Lottie JSON of the animation at the top of the activation dialog (files/motv.json), read once.
 */
internal object CloudflareLoadingAnimation {
    val json: String by lazy {
        runBlocking { ResourceReader.readBytes("files/motv.json").decodeToString() }
    }
}
