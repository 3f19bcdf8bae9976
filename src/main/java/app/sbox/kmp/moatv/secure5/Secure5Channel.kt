package app.sbox.kmp.moatv.secure5

import kotlinx.serialization.Serializable

/**
 * Secure5 채널 정보.
 */
@Serializable
data class Secure5Channel(
    val url: String = "",
    val key: String = "",
    val hash: String = "",
    val hashes: String = "",
    val name: String = ""
)
