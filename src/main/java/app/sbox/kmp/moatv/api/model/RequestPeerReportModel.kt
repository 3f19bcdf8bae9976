/*
 * Holds the body of a peer report request: peer identity, app and device details, network
 * throughput and loss statistics, a client count, and optional serving-channel and app-state
 * fields, mapped to wire keys by kotlinx.serialization.
 */
package app.sbox.kmp.moatv.api.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Wire keys come from SerialName, not property names, so peerId is sent as peer_signature. Whether
 * defaulted fields such as action or the null channel fields appear in the output depends on the
 * Json instance's encodeDefaults and explicitNulls settings.
 */
@Serializable
data class RequestPeerReportModel(
    @SerialName("action")          val action: String = "report",
    @SerialName("peer_signature")  val peerId: String,
    @SerialName("peer_key")        val peerKey: String,
    @SerialName("peer_name")       val peerName: String,
    @SerialName("peer_protocol")   val peerProtocol: String = "secure5",
    @SerialName("dsn")             val dsn: String,
    @SerialName("app_name")        val appName: String,
    @SerialName("app_version")     val appVersion: String,
    @SerialName("net_type")        val networkType: String,
    @SerialName("rx_avg")          val avgRxKBps: Double,
    @SerialName("rx_stdev")        val rxStdDev: Double,
    @SerialName("tx_avg")          val avgTxKBps: Double,
    @SerialName("loss_avg")        val avgLoss: Double,
    @SerialName("brand")            val brand: String,
    @SerialName("model")            val model: String,
    @SerialName("client_count")     val clientCount: Int,
    @SerialName("servingChannelHash") val servingChannelHash: String? = null,
    @SerialName("servingChannelName") val servingChannelName: String? = null,
    @SerialName("servingChannelUrl")  val servingChannelUrl : String? = null,
    @SerialName("appState")           val appState: String?            = null
)
