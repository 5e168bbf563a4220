package library

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.fetch.Playlist
import app.playlist.PlaylistDragItem
import app.ui.listeners.ClickDispatcher
import atradio.app.R

/** Playlists kept from list addresses; a tap on one brings it in step with its list (ClickDispatcher kind 10). */
class PlaylistAdapter(val items: List<Playlist>) : RecyclerView.Adapter<PlaylistDragItem>() {
    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PlaylistDragItem(LayoutInflater.from(parent.context).inflate(R.layout.playlist_row, parent, false))

    override fun onBindViewHolder(holder: PlaylistDragItem, position: Int) {
        holder.title.text = items[position].title
        holder.itemView.setOnClickListener(ClickDispatcher(10, this, holder))
    }
}
