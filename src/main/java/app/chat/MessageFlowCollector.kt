/*
 * Streams a generative-model reply to one input on the IO dispatcher and republishes the
 * conversation after each chunk. A copy of the current messages gets the user message and then the
 * assistant message inserted at index 0, which leaves the assistant at 0 and the user at 1.
 */
package app.chat

import androidx.lifecycle.MutableLiveData
import app.download.ApiUrls
import com.google.ai.client.generativeai.GenerativeModel
import com.google.ai.client.generativeai.type.content
import config.ChatModelConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import util.TimeUtils

suspend fun SendMessageCoroutine(messagesLiveData: MutableLiveData<List<ChatMessage>>,
                                 assistantMessage: AssistantMessage,
                                 input: String,
                                 currentMessages: List<ChatMessage>) =
    withContext(Dispatchers.IO) {
    val flow = GenerativeModel(ChatModelConfig.modelName.value, ApiUrls.apiKey.value).generateContentStream(content { text(input) })
    val messagesList = currentMessages.toMutableList()
    messagesList.add(0, HumanMessage(-1L, input, TimeUtils.now()))
    messagesList.add(0, assistantMessage)

    // Append each streamed chunk to the answer and publish the list on the main thread
    flow.collect { response ->
        assistantMessage.text = assistantMessage.text + response.text
        // postMessages assigns LiveData.value directly, which must happen on the main thread.
        withContext(Dispatchers.Main) {
            messagesLiveData.postMessages(messagesList)
        }
    }
}
