package offline

import android.view.MenuItem
import androidx.appcompat.widget.PopupMenu
import app.offline.OfflineListAdapter

/** The menu of the offline track at [position] of [adapter]; [lastPlaylist] is the playlist "add to" names. */
class OfflineMenuClick(val adapter: OfflineListAdapter, val position: Int, val lastPlaylist: String) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem) = adapter.onMenuItemClick(position, item, lastPlaylist)
}
