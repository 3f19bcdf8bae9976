/*
 * Describes a peer for kotlinx.serialization, mapping peerId to the JSON key "signature", peerKey
 * to "key" (default empty) and peerProtocol to "protocol".
 */
package app.sbox.kmp.moatv.api.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PeerModel(
    val name: String,
    val dsn: String,
    @SerialName ("signature")
    val peerId: String,
    @SerialName("key")
    val peerKey: String = "",
    @SerialName("protocol")
    val peerProtocol: String = "secure5"
){
    companion object {

    }
}
