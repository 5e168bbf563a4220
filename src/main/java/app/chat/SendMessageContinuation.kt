/*
 * Sends one user input through the ChatViewModel's current provider. It first republishes a copy
 * of the existing messages on the main thread, then creates an empty AssistantMessage for the
 * chosen path to fill. When Gemini is selected it is tried first, and a SwitchModelException moves
 * the request to ChatStreamJob.
 */
package app.chat

import com.at.ui.chat.ChatViewModel
import com.at.ui.chat.SwitchModelException
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ChatViewModel.sendMessage(input: String) {
    val currentMessages = _messages.value.orEmpty().toMutableList()

    withContext(Dispatchers.Main) {
        setMessages(currentMessages)
    }
    val assistantMessage = AssistantMessage()

    when(provider) {
        ModelType.GEMINI -> {
            try {
                SendMessageCoroutine(_messages, assistantMessage, input, currentMessages)
            } catch (e: SwitchModelException) {
                // Fall back to the other model when this one is not available
                provider = ModelType.LLAMA2
                // provider now stays LLAMA2, so later calls skip Gemini; the same assistantMessage
                // instance is passed on.
                withContext(Dispatchers.IO) {
                    ChatStreamJob(currentMessages, input, assistantMessage, repository, _messages).run()
                }
            }
        }
        ModelType.LLAMA2 -> {
                withContext(Dispatchers.IO) {
                    ChatStreamJob(currentMessages, input, assistantMessage, repository, _messages).run()
                }
        }
    }
}
