package app.offline

import android.content.Context
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.artist.Track
import app.browser.FileListAdapter
import app.browser.MenuClickListener
import app.fetch.Playlist
import app.playback.tasks.AddToLastPlaylistTask
import app.playback.tasks.PlaybackController
import app.ui.listeners.ToastUtils
import atradio.app.R
import com.at.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The tracks kept on the device: a click plays them from the row, the row's menu acts on its track. */
class OfflineListAdapter(val context: Context, private val tracks: List<Track>) : RecyclerView.Adapter<FileListAdapter.Row>() {
    /** The screen the list is on, whose scope runs the menu's tasks. */
    val lifecycleOwner get() = context as LifecycleOwner

    override fun getItemCount() = tracks.size

    fun trackAt(position: Int) = tracks[position]

    /** Tells that the track went to the playlist [name]. */
    fun onAddedToPlaylist(name: String) = ToastUtils.show(context, context.getString(R.string.added_to).format(name))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        FileListAdapter.Row(LayoutInflater.from(parent.context).inflate(R.layout.folder_browser_row, parent, false))

    override fun onBindViewHolder(holder: FileListAdapter.Row, position: Int) {
        holder.title.text = tracks[position].buildDisplayName()
        holder.itemView.setOnClickListener { PlaybackController.playPlaylist(Playlist(tracks), 1, holder.bindingAdapterPosition, 0L) }
        holder.menu.setOnClickListener(MenuClickListener(this, position, 1))
    }

    /** A choice in the menu of the track at [position]; [lastPlaylist] is the playlist "add to" names. */
    fun onMenuItemClick(position: Int, item: MenuItem, lastPlaylist: String): Boolean {
        val activity = context as? MainActivity ?: return false
        val track = tracks[position]
        when (item.itemId) {
            R.id.mna_play -> PlaybackController.playPlaylist(Playlist(tracks), 1, position, 0L)
            R.id.mna_play_next -> if (PlaybackController.playNext(listOf(track))) ToastUtils.showToastRes(activity, R.string.will_be_played_next, Toast.LENGTH_SHORT)
            R.id.mna_add_to_queue -> if (PlaybackController.addToQueue(listOf(track))) {
                ToastUtils.show(activity, activity.getString(R.string.added_to).format(activity.getString(R.string.queue)))
            }
            R.id.mna_add_to_last_playlist -> activity.lifecycleScope.launch(Dispatchers.IO, block = AddToLastPlaylistTask(activity, track, lastPlaylist))
            R.id.mna_add_to_playlist -> activity.addTrackToPlaylist(track)
            else -> return false
        }
        return true
    }
}
