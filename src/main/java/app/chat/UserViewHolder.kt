/*
 * Holds the message and timestamp text views of one user row in the chat adapter's list, looked up
 * once when built.
 */
package app.chat

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import atradio.app.R

internal class UserViewHolder (
    val adapter: ChatAdapter,
    itemView: View,
)
    : RecyclerView.ViewHolder(itemView)
{
    /**
     * The cast throws if the id is missing or is not a TextView.
     */
    val messageView: TextView = itemView.findViewById<View>(R.id.text_chat_message_user) as TextView
    val timestampView: TextView = itemView.findViewById<View>(R.id.text_chat_timestamp_user) as TextView
}
