// Stand-in for the maker's chat library (com.sbox.chat.core): the chat service, keeping the
// messages of each chat id in memory while the app runs.
package com.sbox.chat.core

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList

class ChatMessage(val sender: String, val text: String)

class ChatManager {
    private val chats = HashMap<String, SnapshotStateList<ChatMessage>>()

    fun messages(chatId: String): SnapshotStateList<ChatMessage> = synchronized(chats) {
        chats.getOrPut(chatId) { mutableStateListOf() }
    }

    fun post(chatId: String, sender: String, text: String) {
        messages(chatId).add(ChatMessage(sender, text))
    }
}
