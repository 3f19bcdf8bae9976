/*
 * Record of an incoming NPT caller's local and remote endpoints with its listener.
 */
package app.sbox.kmp.moatv.secure5

internal data class NptNewCallerInfo(
    val localPeerId: String,
    val localAddress: String,   // 로컬
    val remotePeerId: String,   // remote
    val remoteAddress: String,  // remote
    val listenerInfo: NptListenerInfo)
