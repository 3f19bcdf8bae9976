// Stand-in for the maker's common library (com.sbox.common.player): hands each player screen its
// own command channel to the video player, and loads the maker's native library, which is not to
// be had here (loadNative throws UnsatisfiedLinkError, which the app ignores).
package com.sbox.common.player

import com.sun.jna.Library
import com.sun.jna.Native

object ApiProvider {
    fun client(): ApiClient = ApiClient()

    /** Loads the native library through JNA; throws UnsatisfiedLinkError when it is missing. */
    fun loadNative() {
        Native.load("sboxnative", Library::class.java)
    }
}
