/*
 * Sets value directly, so callers must already be on the main thread.
 */
package app.chat

import com.at.ui.chat.ChatViewModel

suspend fun ChatViewModel.setMessages(messages: List<ChatMessage>) {
    _messages.value = messages
}
