/*
 * Holds the text view of one question row in the chat adapter's list, found once when the holder
 * is created.
 */
package app.chat

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import atradio.app.R

class QuestionViewHolder(
    val adapter: ChatAdapter,
    itemView: View)
    : RecyclerView.ViewHolder(itemView)
{
    val messageView: TextView = itemView.findViewById(R.id.text_chat_message_question)

    companion object {
        const val VIEW_TYPE = 0
    }
}
