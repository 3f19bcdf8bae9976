// Stand-in for the maker's chat library (com.sbox.chat.session): the chat sign-in session. Chat
// sign-in is not rebuilt, so no token is ever issued and getAccessToken() stays null.
package com.sbox.chat.session

class AuthSession {
    private var accessToken: String? = null

    fun getAccessToken(): String? = accessToken

    fun clear() {
        accessToken = null
    }
}
