/*
 * Handles taps on the chat screen. Action 0 sends the trimmed input as a HumanMessage and clears
 * the field, skipping blank input; any other action starts voice input.
 */
package app.chat

import android.view.View

import com.at.ui.chat.ChatActivity

class ChatClickListener(
    private val activity: ChatActivity,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                val text = activity.binding.messageInput.text.toString().trim()
                if (!text.isBlank()) {
                    activity.binding.messageInput.setText("")
                    activity.sendMessage(HumanMessage(text))
                }
            }
            else -> activity.startVoiceInput()
        }
    }
}
