/*
 * Holds one plain keyword row with a type icon, the keyword text and a select button;
 * SuggestionAdapter sets their icons per item type. Tapping the row sends the keyword with no
 * playlist to onItemClick. The select button gets a ClickDispatcher built with 3.
 */
package app.search

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.listeners.ClickDispatcher
import atradio.app.R

class TrackViewHolder(
    val adapter: SuggestionAdapter,
    itemView: View
) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
    val typeIcon: ImageView = itemView.findViewById(R.id.spt_type)
    val keyword: TextView = itemView.findViewById(R.id.spt_keyword)
    val selectButton: ImageView = itemView.findViewById(R.id.spt_select)

    init {
        selectButton.setOnClickListener(ClickDispatcher(3, adapter, this))
        itemView.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        adapter.onItemClick(keyword.text.toString(), null)
    }

    companion object {
        const val defaultValue = 0
    }
}
