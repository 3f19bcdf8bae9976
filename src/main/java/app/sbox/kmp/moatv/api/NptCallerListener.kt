/*
 * Receives callbacks from a GoblinNptCaller and reports the outcome through the Ref holder passed
 * in, which its creator reads after a callback has fired. Creation only logs. A connection stores
 * a successful NptConnectionInfo with both peers' ids and addresses, and an error replaces it with
 * a default-constructed one.
 */
package app.sbox.kmp.moatv.api

import com.sbox.goblin.GoblinNptCaller
import io.github.aakira.napier.Napier

/**
 * npt caller listener that records the connection info reported by goblin
 */
class NptCallerListener(
    private val result: kotlin.jvm.internal.Ref.ObjectRef<NptConnectionInfo>
) : GoblinNptCaller.Listener {

    override fun onCreateNptCaller(peerId: String, peerKey: String, localAddress: String) {
        Napier.i("[@sec5:res:svc] npt caller info:", tag = "GoblinApi")
        Napier.i("[@sec5:res:svc]   peerId      =${peerId}", tag = "GoblinApi")
        // The peer key is masked so it never reaches the log.
        Napier.i("[@sec5:res:svc]   peerKey     =***", tag = "GoblinApi")
        Napier.i("[@sec5:res:svc]   localAddress=${localAddress}", tag = "GoblinApi")
    }

    override fun onConnectNptListener(localPeerId: String, localAddress: String, remotePeerId: String, remoteAddress: String) {
        Napier.i("[@sec5:res:svc] connected listener info:", tag = "GoblinApi")
        Napier.i("[@sec5:res:svc]   localPeerId  =${localPeerId}", tag = "GoblinApi")
        Napier.i("[@sec5:res:svc]   localAddress =${localAddress}", tag = "GoblinApi")
        Napier.i("[@sec5:res:svc]   remotePeerId =${remotePeerId}", tag = "GoblinApi")
        Napier.i("[@sec5:res:svc]   remoteAddress=${remoteAddress}", tag = "GoblinApi")

        result.element = NptConnectionInfo(
            success = true,
            localPeerId = localPeerId,
            localAddress = localAddress,
            remotePeerId = remotePeerId,
            remoteAddress = remoteAddress
        )
    }

    override fun onError(error: String) {
        Napier.i("[@sec5:res:svc] connection error: ${error}", tag = "GoblinApi")
        // Overwrites any earlier result, so the holder reflects whichever callback ran last.
        result.element = NptConnectionInfo()
    }
}
