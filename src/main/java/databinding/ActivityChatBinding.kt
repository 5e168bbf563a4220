package databinding

import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import typing.TypingIndicatorBinding

/**
 * The views of activity_chat. ChatActivity looks them up and builds this by hand.
 */
class ActivityChatBinding(
    val root: ConstraintLayout,
    val typingIndicator: TypingIndicatorBinding,
    val loadingIndicator: LinearLayout,
    val messageInput: EditText,
    val recyclerChat: RecyclerView,
    val sendButton: FrameLayout,
    val statusText: TextView,
    val toolbar: MaterialToolbar,
    val voicePrompt: FrameLayout,
)
