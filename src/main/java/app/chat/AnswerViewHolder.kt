/*
 * Holds the answer layout and profile image of one answer row in the chat adapter's list, looked
 * up once when the holder is built.
 */
package app.chat

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import atradio.app.R

class AnswerViewHolder(
    val adapter: ChatAdapter,
    itemView: View
)
    : RecyclerView.ViewHolder(itemView)
{
    /**
     * If a view is missing or has another type, the cast throws while the holder is being built.
     */
    val answerLayout = itemView.findViewById<View>(R.id.layout_chat_answer) as LinearLayout
    val profileImageView = itemView.findViewById<View>(R.id.image_chat_profile_other) as ImageView

    companion object {
        const val VIEW_TYPE = 0
    }
}
