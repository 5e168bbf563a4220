package app.chat

import com.at.ui.chat.ChatActivity
import util.TimeUtils

/** Hears taps on the chat's cells for [host]: a tapped suggested question is sent as the user's message. */
class ChatAdapterListener(val host: ChatActivity) {
    fun onQuestionTapped(question: QuestionMessage) =
        host.sendMessage(HumanMessage(question.rowId, question.text, TimeUtils.now()))
}
