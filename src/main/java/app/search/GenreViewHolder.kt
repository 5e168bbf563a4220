/*
 * Holds one genre or category suggestion row whose item field carries the Playlist bound to it,
 * which may be null. Tapping the row forwards the keyword and that item to the adapter's
 * onItemClick. The select button gets a ClickDispatcher built with 2.
 */
package app.search

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.fetch.Playlist
import app.ui.listeners.ClickDispatcher
import atradio.app.R

class GenreViewHolder(
    val adapter: SuggestionAdapter,
    itemView: View
) : RecyclerView.ViewHolder(itemView),
    View.OnClickListener {
    /**
     * SuggestionAdapter.onBindViewHolder sets this on every bind, so it follows whichever position
     * the recycled row currently shows.
     */
    var item: Playlist? = null
    val thumbnail: ImageView = itemView.findViewById(R.id.spg_thumbnail)
    val keyword: TextView = itemView.findViewById(R.id.spg_keyword)
    val selectButton: ImageView = itemView.findViewById(R.id.spg_select)

    init {
        selectButton.setOnClickListener(ClickDispatcher(2, adapter, this))
        itemView.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        adapter.onItemClick(keyword.text.toString(), item)
    }

    companion object {
        const val defaultValue = 0
    }
}
