/*
 * Wraps an item view in a RecyclerView holder, adding no fields or behaviour.
 */
package app.ui.home

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ShortcutViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
