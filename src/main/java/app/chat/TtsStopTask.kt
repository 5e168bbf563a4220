/*
 * Only reports a chat action for the activity to ChatAnalytics, and does nothing else.
 */
package app.chat

import com.at.ui.chat.ChatActivity
import app.service.ChatAnalytics

internal class TtsStopTask(
    private val activity: ChatActivity,
) {
    suspend fun run() {
        ChatAnalytics.onChatAction(activity)
    }
}
