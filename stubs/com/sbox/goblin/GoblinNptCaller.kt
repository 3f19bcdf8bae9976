// Stand-in for the maker's P2P library (com.sbox.goblin): the NPT caller. No NAT traversal here:
// call() opens a plain TCP connection to the NPT server given in its params and reports both
// ends of it as the local and remote peer addresses ("host|port"), or the error.
package com.sbox.goblin

import java.net.InetSocketAddress
import java.net.Socket
import java.util.UUID
import kotlin.concurrent.thread

class GoblinNptCaller(private val listener: Listener) {
    interface Listener {
        fun onCreateNptCaller(peerId: String, peerKey: String, localAddress: String)
        fun onConnectNptListener(localPeerId: String, localAddress: String, remotePeerId: String, remoteAddress: String)
        fun onError(error: String)
    }

    @Volatile
    private var socket: Socket? = null

    @Volatile
    private var cancelled = false

    fun call(params: Map<String, Any>) {
        val host = params["nptServerHost"]?.toString().orEmpty()
        val port = params["nptServerPort"] as? Int ?: 0
        val remotePeerId = params["peerId"]?.toString().orEmpty()
        val peerKey = params["peerKey"]?.toString().orEmpty()
        thread(name = "goblin-npt-caller", isDaemon = true) {
            try {
                val s = Socket()
                socket = s
                s.connect(InetSocketAddress(host, port), 10_000)
                val localPeerId = UUID.randomUUID().toString()
                val localAddress = s.localAddress.hostAddress + "|" + s.localPort
                Goblin.logger?.d("goblin", "npt caller $localPeerId -> $remotePeerId at $host:$port")
                if (!cancelled) listener.onCreateNptCaller(localPeerId, peerKey, localAddress)
                if (!cancelled) listener.onConnectNptListener(localPeerId, localAddress, remotePeerId, "$host|$port")
            } catch (e: Exception) {
                Goblin.logger?.e("goblin", "npt call failed: $e")
                if (!cancelled) listener.onError(e.message ?: e.toString())
            }
        }
    }

    fun cancel() {
        cancelled = true
        try { socket?.close() } catch (_: Exception) {}
    }
}
