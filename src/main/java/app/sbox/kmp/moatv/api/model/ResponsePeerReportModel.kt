/*
 * Holds a decoded peer report reply; only result is required, while msg and cmd default to empty.
 */
package app.sbox.kmp.moatv.api.model

import kotlinx.serialization.Serializable

@Serializable
data class ResponsePeerReportModel(
    val result: Int,
    val msg: String = "",
    val cmd: String = ""
) {
    companion object
}
