package app.playlist.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView
import app.fetch.Playlist

/** Playlists by name, narrowed by PlaylistFilter to the typed text. */
class PlaylistNameAdapter(context: Context, items: ArrayList<Playlist>) :
    ArrayAdapter<Playlist>(context, android.R.layout.simple_list_item_1, items) {
    /** A copy taken at construction, so every search scans the full list. */
    val allItems = ArrayList(items)
    val filteredItems = ArrayList<Playlist>()
    private val filter = PlaylistFilter(this)

    override fun getFilter(): Filter = filter

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        (super.getView(position, convertView, parent) as TextView).apply { text = getItem(position)?.name }
}
