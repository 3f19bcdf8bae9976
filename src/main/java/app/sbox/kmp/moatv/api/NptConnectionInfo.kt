package app.sbox.kmp.moatv.api

/**
 * Connection info reported by a goblin npt call; the default value stands for a failed call.
 */
data class NptConnectionInfo(
    val success: Boolean = false,
    val localPeerId: String = "",
    val localAddress: String = "",
    val remotePeerId: String = "",
    val remoteAddress: String = ""
)
