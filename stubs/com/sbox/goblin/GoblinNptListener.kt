// Stand-in for the maker's P2P library (com.sbox.goblin): the NPT listener (serving this device as
// a peer). The app only creates it and never starts it, so it does nothing with its callbacks.
package com.sbox.goblin

class GoblinNptListener(listener: Listener) {
    interface Listener {
        fun onCreateNptListener(peerId: String, peerKey: String, localAddress: String)
        fun onNptListenerReady(ready: Boolean)
        fun onNewNptCaller(localPeerId: String, localAddress: String, remotePeerId: String, remoteAddress: String)
    }
}
