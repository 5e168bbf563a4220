/*
 * Opens the overflow popup for one row of a list adapter. When kind is 0, owner is cast to
 * FileListAdapter and the folders-page menu is shown, with entries hidden according to the
 * adapter's mode, the name's extension and whether FileTypes counts it as audio. Any other kind
 * casts owner to OfflineListAdapter and shows the offline-page menu. Both menus relabel the
 * add-to-last-playlist entry after Options.lastModifiedPlaylistName. The same name is passed on to
 * the click handler, so the action matches the label shown.
 */
package app.browser

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import app.download.FileTypes
import app.download.Paths
import app.offline.OfflineListAdapter
import atradio.app.R
import com.at.components.options.Options
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MenuClickListener(
    val owner: RecyclerView.Adapter<*>,
    val position: Int,
    val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                val adapter = owner as FileListAdapter
                val list = adapter.items
                // An empty list returns before list[position] is read, so no popup appears.
                if (list.isEmpty()) return
                val context = adapter.context
                val popupMenu = PopupMenu(context, view, Gravity.END)
                popupMenu.menuInflater.inflate(R.menu.menu_folders_page, popupMenu.menu)
                val lastPlaylistItem = popupMenu.menu.findItem(R.id.mnf_add_to_last_playlist)
                val mode = adapter.mode
                // This visibility is provisional; it is overwritten further down from
                // Options.lastModifiedPlaylistName.
                lastPlaylistItem.isVisible = (mode == 1)
                // In mode 1, an entry whose name has no extension gets no menu at all.
                if (mode == 1) {
                    if (Paths.extension(list[position].name).isBlank()) {
                        return
                    }
                }
                if (mode == 1) {
                    popupMenu.menu.findItem(R.id.mnf_ignore).isVisible = false
                    popupMenu.menu.findItem(R.id.mnf_delete).isVisible = false
                }
                // Ringtone and alarm actions are offered only outside mode 1, and only for names
                // that FileTypes.isAudio accepts.
                val isSound = mode != 1 && FileTypes.isAudio(list[position].name)
                popupMenu.menu.findItem(R.id.mnf_set_as_ringtone).isVisible = isSound
                popupMenu.menu.findItem(R.id.mnf_set_as_alarm).isVisible = isSound
                val cutItem = popupMenu.menu.findItem(R.id.mnf_cut_ringtone)
                var canCut = isSound
                // Cutting also needs the extension to equal ".mp3" exactly; for example, an audio
                // entry with ".ogg" keeps the ringtone item but loses the cut item.
                if (isSound) {
                    val fileName = list[position].name
                    val extension = Paths.extension(fileName)
                    if (!extension.isBlank()) {
                        canCut = extension == ".mp3"
                    } else {
                        canCut = false
                    }
                }
                cutItem.isVisible = canCut
                val lastModifiedPlaylistName = Options.lastModifiedPlaylistName
                if (!lastModifiedPlaylistName.isBlank()) {
                    lastPlaylistItem.title = (context?.getText(R.string.add_to)?.toString() ?: "null") + " " + lastModifiedPlaylistName
                    lastPlaylistItem.isVisible = true
                } else {
                    lastPlaylistItem.isVisible = false
                }
                // In mode 0, audio entries lose the download and ignore actions.
                if (mode == 0) {
                    if (FileTypes.isAudio(list[position].name)) {
                        popupMenu.menu.findItem(R.id.mnf_download).isVisible = false
                        popupMenu.menu.findItem(R.id.mnf_ignore).isVisible = false
                    }
                }
                if (mode == 0) {
                    // In mode 0, a name without an extension keeps only ignore visible. The popup
                    // is not shown here; instead handleDelete is launched on the IO dispatcher in
                    // the adapter's scope, receiving the prepared popup.
                    if (Paths.extension(list[position].name).isBlank()) {
                        popupMenu.menu.findItem(R.id.mnf_add_to_last_playlist).isVisible = false
                        popupMenu.menu.findItem(R.id.mnf_add_to_playlist).isVisible = false
                        popupMenu.menu.findItem(R.id.mnf_add_to_queue).isVisible = false
                        popupMenu.menu.findItem(R.id.mnf_play).isVisible = false
                        popupMenu.menu.findItem(R.id.mnf_play_next).isVisible = false
                        popupMenu.menu.findItem(R.id.mnf_download).isVisible = false
                        popupMenu.menu.findItem(R.id.mnf_share).isVisible = false
                        popupMenu.menu.findItem(R.id.mnf_ignore).isVisible = true
                        popupMenu.menu.findItem(R.id.mnf_delete).isVisible = false
                        CoroutineScope(adapter.scope).launch(Dispatchers.IO) {
                            adapter.handleDelete(position, popupMenu)
                        }
                        return
                    }
                }
                popupMenu.setOnMenuItemClickListener(
                    MenuItemClick(adapter, position, lastModifiedPlaylistName)
                )
                popupMenu.show()
            }
            else -> {
                // The offline branch force-unwraps view, so a null view throws here instead of
                // returning.
                val adapter = owner as OfflineListAdapter
                val context: Context = adapter.context
                val popupMenu = androidx.appcompat.widget.PopupMenu(context, view!!)
                popupMenu.menuInflater.inflate(R.menu.menu_offline_page, popupMenu.menu)
                val lastPlaylistItem = popupMenu.menu.findItem(R.id.mna_add_to_last_playlist)
                val lastModifiedPlaylistName = Options.lastModifiedPlaylistName
                if (!lastModifiedPlaylistName.isBlank()) {
                    lastPlaylistItem.title = context.getText(R.string.add_to).toString() + " " + lastModifiedPlaylistName
                    lastPlaylistItem.isVisible = true
                } else {
                    lastPlaylistItem.isVisible = false
                }
                // Clicks are forwarded with the row position and the playlist name read when the
                // menu was built.
                popupMenu.setOnMenuItemClickListener { item ->
                    adapter.onMenuItemClick(position, item, lastModifiedPlaylistName)
                }
                popupMenu.show()
            }
        }
    }
}
