// Stand-in for the maker's chat library (com.sbox.chat.core): the signed-in chat user, who sends
// messages through the ChatManager and logs out by ending the session.
package com.sbox.chat.core

import com.sbox.chat.session.AuthSession

class ChatClient(private val session: AuthSession, private val manager: ChatManager) {
    val userName: String = System.getProperty("user.name").orEmpty()

    /** Blank text is not sent. */
    fun send(chatId: String, text: String): Boolean {
        if (text.isBlank()) return false
        manager.post(chatId, userName, text.trim())
        return true
    }

    fun logout(): Boolean {
        session.clear()
        return session.getAccessToken() == null
    }
}
