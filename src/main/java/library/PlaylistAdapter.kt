package library

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.fetch.Playlist
import app.ui.listeners.ClickDispatcher
import atradio.app.R

/** A row of the playlists that came from a list address: its name, and the handle. */
typealias PlaylistHolder = app.playlist.PlaylistDragItem

/** Playlists kept from list addresses; a tap on one brings it in step with its list (ClickDispatcher kind 10). */
class PlaylistAdapter(val items: List<Playlist>) : RecyclerView.Adapter<PlaylistHolder>() {
    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PlaylistHolder(LayoutInflater.from(parent.context).inflate(R.layout.playlist_row, parent, false))

    override fun onBindViewHolder(holder: PlaylistHolder, position: Int) {
        holder.title.text = items[position].title
        holder.itemView.setOnClickListener(ClickDispatcher(10, this, holder))
    }
}
