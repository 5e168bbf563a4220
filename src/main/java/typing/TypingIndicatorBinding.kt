package typing

import android.widget.ImageView
import android.widget.LinearLayout

/**
 * The three dots of the typing indicator in activity_chat.
 */
class TypingIndicatorBinding(
    val root: LinearLayout,
    val dot1: ImageView,
    val dot2: ImageView,
    val dot3: ImageView,
)
