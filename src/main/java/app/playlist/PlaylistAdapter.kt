package app.playlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.database.DatabaseFiles
import app.database.DatabaseHelper
import app.database.TransactionAction
import app.fetch.Playlist
import atradio.app.R
import com.at.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The user's playlists, shown by [fragment], which starts the drags of the rows
 * (app.feed.OnStartDragListener). A tap on a row opens the playlist's menu.
 */
class PlaylistAdapter(val fragment: Fragment) : RecyclerView.Adapter<PlaylistDragItem>() {
    private var playlists = listOf<Playlist>()

    /** Reads the user's playlists with their tracks again, then shows them on the main thread. */
    suspend fun rebuild() {
        val context = fragment.context ?: return
        val db = DatabaseHelper.databaseFor(context).readableDatabase
        val list = db.rawQuery("select id, name from playlist where by_user = ? order by position is null, position, id", arrayOf("1")).use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.getLong(0) to cursor.getString(1) else null }.toList()
        }.map { (id, name) -> Playlist(db.loadTracks(id)).apply { this.id = id; title = name } }
        withContext(Dispatchers.Main) {
            playlists = list
            notifyDataSetChanged()
        }
    }

    /** Moves the playlist of row [from] to row [to], as a drag does, and stores the new order. */
    fun move(from: Int, to: Int) {
        playlists = playlists.toMutableList().apply { add(to, removeAt(from)) }
        notifyItemMoved(from, to)
        val ids = playlists.map { it.id }
        val context = fragment.context ?: return
        fragment.lifecycleScope.launch(DatabaseFiles.executor) {
            TransactionAction(context) { db ->
                ids.forEachIndexed { position, id -> db.execSQL("update playlist set position = ? where id = ?", arrayOf(position, id)) }
            }()
        }
    }

    fun showMenu(activity: MainActivity, view: View, playlist: Playlist) {
        val menu = PopupMenu(activity, view)
        menu.inflate(R.menu.menu_playlist)
        menu.setOnMenuItemClickListener(PlaylistMenuListener(activity, playlist, this))
        menu.show()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PlaylistDragItem(LayoutInflater.from(parent.context).inflate(R.layout.playlist_row, parent, false))

    override fun getItemCount() = playlists.size

    override fun onBindViewHolder(holder: PlaylistDragItem, position: Int) {
        val playlist = playlists[position]
        holder.title.text = playlist.title
        holder.itemView.setOnClickListener(PlaylistItemClickListener(this, playlist, 0))
        holder.handle.setOnTouchListener(PlaylistDragTouchListener(0, this, holder))
    }
}
