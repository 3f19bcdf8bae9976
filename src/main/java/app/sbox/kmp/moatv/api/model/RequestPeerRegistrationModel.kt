/*
 * Holds a peer registration request as a serializable body whose JSON keys differ from several
 * property names, for example peerId as peer_signature and networkType as net_type.
 */
package app.sbox.kmp.moatv.api.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * appState is the only nullable field and defaults to null, while action defaults to "join" and
 * peerProtocol to "secure5".
 */
@Serializable
data class RequestPeerRegistrationModel(
    @SerialName("action")
    val action: String = "join",
    @SerialName("peer_signature")
    val peerId: String,

    @SerialName("key")
    val peerKey: String,

    @SerialName("peer_name")
    val peerName: String,

    @SerialName("peer_protocol")
    val peerProtocol: String = "secure5",

    @SerialName("dsn")
    val dsn: String,

    @SerialName("app_name")
    val appName: String,

    @SerialName("app_version")
    val appVersion: String,

    @SerialName("net_type")
    val networkType: String,

    @SerialName("brand")
    val brand: String,

    @SerialName("model")
    val model: String,

    @SerialName("appState")
    val appState: String? = null
){
    companion object {

    }
}
