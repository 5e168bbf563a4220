package app.playlist

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import atradio.app.R

/** A row of the playlists screen: the playlist's name and the handle that drags the row. */
class PlaylistDragItem(view: View) : RecyclerView.ViewHolder(view) {
    val title: TextView = view.findViewById(R.id.pr_title)
    val handle: View = view.findViewById(R.id.pr_handle)
}
