/*
 * Immutable record of a created NPT listener's peer identity and address.
 */
package app.sbox.kmp.moatv.secure5

internal data class NptListenerInfo(
    val peerId: String,
    val peerKey: String,
    val localAddress: String
) {
}
