package app.service

import android.app.Activity
import analytics.Analytics
import com.at.components.options.Options

object ChatAnalytics {
    /** Reports a chat action of [activity] (a message sent or read-aloud switched) with the read-aloud setting and the chats left today. */
    fun onChatAction(activity: Activity) = Analytics.logEvent(
        "chat_action",
        arrayOf("screen", activity.javaClass.simpleName),
        arrayOf("tts", Options.tts.toString()),
        arrayOf("available_chat", Options.availableChat.toString()),
    )
}
