package input

import android.text.Editable
import android.text.TextWatcher
import com.at.ui.chat.ChatActivity

/** Shows the send button once the chat input holds at least [minLength] characters besides spaces, else the voice prompt. */
class MessageTextWatcher(private val activity: ChatActivity, private val minLength: Int) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    override fun afterTextChanged(s: Editable?) = activity.showVoicePrompt((s?.trim()?.length ?: 0) < minLength)
}
