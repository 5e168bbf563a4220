/*
 * Streams one assistant reply into the shared message list. The user's message and an empty
 * assistant message are put at the front, and the whole list is sent oldest first as a streaming
 * completion. Each line read is appended to the assistant message, and the live data is
 * republished on the main dispatcher after every line. Errors are reported rather than thrown. At
 * the end the reader is closed, end markers are stripped and the list is published once more.
 */
package app.chat

import androidx.lifecycle.MutableLiveData
import app.download.ApiUrls
import app.playback.tasks.ErrorReporter
import app.util.TimeUtils
import com.at.ui.chat.Completion
import com.at.ui.chat.Message
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.await
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

internal class ChatStreamJob(
    private val messages: MutableList<ChatMessage>,
    private val userInput: String,
    private val assistantMessage: AssistantMessage,
    private val chatHolder: ChatServiceHolder,
    private val messagesLiveData: MutableLiveData<List<ChatMessage>>,
) {
    suspend fun run() {
        var reader: BufferedReader? = null

        // Add Human Message
        val humanMessage = HumanMessage(-1, userInput, TimeUtils.currentMillis())
        // Both go to index 0, giving [assistant, human, older...], so reversing yields [older...,
        // human, assistant] with the empty reply last.
        messages.add(0, humanMessage)
        messages.add(0, assistantMessage)
        val msgs = messages.reversed().map { msg ->
            when (msg) {
                is HumanMessage -> Message("Human", msg.text)
                is AssistantMessage -> Message("Assistant", msg.text)
                else -> Message("system", msg.text)
            }
        }

        try {
            val completion = Completion(
                model = ApiUrls.chatModel.value,
                input = userInput,
                messages = msgs,
                stream = true,
            )

            val responseBody: ResponseBody = chatHolder.chatService.api.stream(completion).await()
            reader = BufferedReader(InputStreamReader(responseBody.byteStream()))

            while (true) {
                val line = reader.readLine() ?: break
                // readLine drops line breaks, so an empty line becomes a newline, while non-empty
                // lines are joined with no separator.
                if (line == "") {
                    assistantMessage.text += "\n"
                } else {
                    assistantMessage.text += line
                }
                withContext(Dispatchers.Main) {
                    // The same list object is published each time, and only the assistant
                    // message's text has changed.
                    messagesLiveData.value = messages
                }
            }
        } catch (t: Throwable) {
            ErrorReporter.reportError(t, false)
        } finally {
            try {
                // If closing throws an IOException, stripping and the final publish are skipped.
                reader?.close()
                stripMarkers()
                withContext(Dispatchers.Main) {
                    messagesLiveData.value = messages
                }
            } catch (e: IOException) {
                ErrorReporter.reportError(e, false)
            }
        }
    }

    /**
     * The pattern is an alternation, so every "###" and every "</s>" is removed wherever it
     * appears.
     */
    private fun stripMarkers() {
        // Removes the stream's end markers from the reply
        assistantMessage.text = "###|</s>".toRegex().replace(assistantMessage.text, "")
    }
}
