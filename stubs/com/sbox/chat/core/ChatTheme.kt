// Stand-in for the maker's chat library (com.sbox.chat.core): one screen's connection to a chat,
// made per ViewModel by Koin and closed with it; a closed one sends nothing.
package com.sbox.chat.core

class ChatTheme(private val client: ChatClient, private val manager: ChatManager) {
    private var closed = false

    private fun chatId(serverId: String, groupId: String) = "$serverId/$groupId"

    fun messages(serverId: String, groupId: String) = manager.messages(chatId(serverId, groupId))

    fun send(serverId: String, groupId: String, text: String): Boolean =
        !closed && client.send(chatId(serverId, groupId), text)

    fun close() {
        closed = true
    }
}
