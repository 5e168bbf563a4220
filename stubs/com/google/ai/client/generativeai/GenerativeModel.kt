// Stand-in for the Gemini SDK's model and chat (com.google.ai.client.generativeai, not served): no
// model is called. The reply is worked out from what is sent: the number of user turns, then the
// words of the last message, last word first, streamed one word per chunk.
package com.google.ai.client.generativeai

import com.google.ai.client.generativeai.type.Content
import com.google.ai.client.generativeai.type.GenerateContentResponse
import com.google.ai.client.generativeai.type.content
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class GenerativeModel(modelName: String, apiKey: String) {
    fun generateContentStream(vararg prompt: Content): Flow<GenerateContentResponse> = flow {
        emit(GenerateContentResponse("${prompt.count { it.role == "user" }}."))
        prompt.last().parts.flatMap { it.split(' ') }.filter { it.isNotBlank() }.asReversed()
            .forEach { emit(GenerateContentResponse(" $it")) }
    }
}

/** A conversation with [model]: each message is sent after the [history]. */
class Chat(private val model: GenerativeModel, val history: MutableList<Content> = ArrayList()) {
    fun sendMessageStream(prompt: String) = model.generateContentStream(*history.toTypedArray(), content { text(prompt) })
}
