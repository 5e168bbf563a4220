package app.browser

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.artist.Track
import app.download.Paths
import app.fetch.Playlist
import app.playback.tasks.PlaybackController
import atradio.app.R
import com.at.MainActivity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The entries of the folder [model] shows; [mode] is its source: 0 the device, else a cloud folder. */
class FileListAdapter(val mode: Int, private val model: FolderBrowser) : RecyclerView.Adapter<FileListAdapter.Row>() {
    /** A row: the entry's name and its menu button. */
    class Row(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.fbr_title)
        val menu: View = view.findViewById(R.id.fbr_menu)
    }

    val items = ArrayList<FileItem>()

    /** Runs on a click on a row, with its position. */
    var listener: ((Int) -> Unit)? = null
    val context get() = model.context
    val scope get() = model.lifecycleScope.coroutineContext

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Row(LayoutInflater.from(parent.context).inflate(R.layout.folder_browser_row, parent, false))

    override fun onBindViewHolder(holder: Row, position: Int) {
        holder.title.text = items[position].name
        holder.itemView.setOnClickListener { listener?.invoke(holder.bindingAdapterPosition) }
        holder.menu.setOnClickListener { MenuClickListener(this, holder.bindingAdapterPosition, 0).onClick(it) }
    }

    /** The track of the file at [position]; a Dropbox file's id is its Dropbox path. */
    fun trackAt(position: Int) = items[position].let {
        Track(path = it.path, title = Paths.displayName(it.name)).apply {
            locationType = if (mode == 0) 0 else 1
            if (isDropbox) id = it.path
        }
    }

    /** Plays the files of the list, from the one at [position]. */
    fun play(position: Int) {
        val files = items.indices.filter { items[it].type == FileType.FILE }
        val playlist = Playlist(files.map(::trackAt))
        PlaybackController.playPlaylist(playlist, 1, files.indexOf(position).coerceAtLeast(0), 0L)
        (context as? MainActivity)?.loadPlaylist(playlist)
    }

    /** Shows the menu [popup] of the folder at [position], offering to delete it when it may be written. */
    suspend fun handleDelete(position: Int, popup: PopupMenu) {
        val writable = File(items[position].path).canWrite()
        withContext(Dispatchers.Main) {
            popup.menu.findItem(R.id.mnf_delete).isVisible = writable
            popup.setOnMenuItemClickListener(MenuItemClick(this@FileListAdapter, position, ""))
            popup.show()
        }
    }
}
