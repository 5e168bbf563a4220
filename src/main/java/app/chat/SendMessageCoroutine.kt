/*
 * Streams the model's answer to a prompt into the shared message list and posts every change to
 * the LiveData. Earlier messages become the model history, and the prompt and reply rows are put
 * at the front of the list. On failure both rows are removed and SwitchModelException is thrown;
 * in every case the reply is cleaned and the list is posted once more.
 */
package app.chat

import androidx.lifecycle.MutableLiveData

import com.at.ui.chat.SwitchModelException
import com.google.ai.client.generativeai.Chat
import com.google.ai.client.generativeai.GenerativeModel
import com.google.ai.client.generativeai.type.content

import app.download.ApiUrls
import app.playback.tasks.ErrorReporter
import config.ChatModelConfig
import util.TimeUtils

import java.io.IOException

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SendMessageCoroutine(
    messagesLiveData: MutableLiveData<List<ChatMessage>>,
    reply: AssistantMessage,
    prompt: String,
    messages: MutableList<ChatMessage>,
) {
    // History is copied before the new rows are added, so the prompt and the empty reply are not
    // sent twice. Blank texts are skipped, and any non-human message counts as a model turn.
    val history = messages
        .toList()
        .filter { !it.text.isNullOrBlank() }
        .map {
            when (it) {
                is HumanMessage -> content(ChatModelConfig.userRole.value) { text(it.text) }
                is AssistantMessage -> content(ChatModelConfig.modelRole.value) { text(it.text) }
                else -> content(ChatModelConfig.modelRole.value) { text(it.text) }
            }
        }
        .toMutableList()

    // Index 0 holds the newest row, so after these two calls the reply is first and the prompt is
    // second.
    messages.add(0, HumanMessage(-1L, prompt, TimeUtils.now()))
    messages.add(0, reply)

    try {
        val generativeModel = GenerativeModel(
            modelName = ChatModelConfig.modelName.value,
            apiKey = ApiUrls.apiKey.value
        )
        // The system prompt is placed ahead of all history as a user turn.
        history.add(0, content("user", SystemPromptBuilder))

        Chat(generativeModel, history.toMutableList()).sendMessageStream(prompt).collect {
            it.text?.also {
                reply.text = reply.text + it
                messagesLiveData.postValue(messages.toList())
            }
        }
    } catch (e: CancellationException) {
        // A cancelled send (the screen closed) is no failure of the model
        throw e
    } catch (t: Throwable) {
        ErrorReporter.reportError(t, false)
        // Drop the pending reply and the prompt before asking for another model
        messages.removeFirst()
        messages.removeFirst()
        throw SwitchModelException()
    } finally {
        try {
            // Strip stray markup tokens from the streamed reply
            reply.text = Regex("###|</s>").replace(reply.text, "")
            withContext(Dispatchers.Main) {
                messagesLiveData.postValue(messages.toList())
            }
        } catch (e: IOException) {
            ErrorReporter.reportError(e, false)
        }
    }
}
