/*
 * Holds one artist suggestion row with a thumbnail, the keyword text and a select icon. Tapping
 * the row sends the shown keyword with no playlist to the adapter's onItemClick. The select icon
 * has its own ClickDispatcher, built with 1, the adapter and this holder.
 */
package app.search

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.ui.listeners.ClickDispatcher
import atradio.app.R

class ArtistViewHolder(
    val adapter: SuggestionAdapter,
    itemView: View
) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
    val thumbnail: AppCompatImageView = itemView.findViewById(R.id.spa_thumbnail)
    val keyword: TextView = itemView.findViewById(R.id.spa_keyword)

    init {
        itemView.findViewById<ImageView>(R.id.spa_select)
            .setOnClickListener(ClickDispatcher(1, adapter, this))
        itemView.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        adapter.onItemClick(keyword.text.toString(), null)
    }

    companion object {
        const val defaultValue = 0
    }
}
