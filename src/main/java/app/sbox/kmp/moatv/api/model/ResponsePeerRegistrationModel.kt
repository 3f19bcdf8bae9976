/*
 * Holds a decoded peer registration reply, mapping snake_case JSON keys like tryjoin_intv onto
 * Kotlin property names.
 */
package app.sbox.kmp.moatv.api.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only result is required when decoding; absent fields take their defaults, such as reportInterval
 * 20 and registerInterval 60.
 */
@Serializable
data class ResponsePeerRegistrationModel(
    val result: Int,
    val msg: String = "",
    @SerialName("ch_name")
    val channelName: String = "",
    @SerialName("hash")
    val channelHash: String = "",
    @SerialName("service_url")
    val channelUrl: String = "",
    @SerialName("peer_key")
    val channelKey: String = "",
    @SerialName("report_intv")
    val reportInterval: Int = 20,
    @SerialName("tryjoin_intv")
    val registerInterval: Int = 60
) {
    companion object
}
