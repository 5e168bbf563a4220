/*
 * Handles one choice from an entry's popup menu. It looks up the entry and its track at the
 * position fixed when the menu opened, then plays, queues, adds to a playlist, downloads, shares,
 * sets a sound, or removes the entry. Work that touches files, the network or the database runs in
 * coroutines of the activity's lifecycle scope. It returns false when the context is not
 * MainActivity, the position no longer exists, or the item is unknown.
 */
package app.browser

import android.content.Intent
import android.net.Uri
import android.os.StrictMode
import android.view.MenuItem
import android.widget.PopupMenu
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.database.DatabaseFiles
import app.database.TransactionAction
import app.download.AppUtils
import app.download.CloudFolderLister
import app.download.MediaFiles
import app.feed.MessageHelper
import app.playback.tasks.AddToLastPlaylistTask
import app.playback.tasks.PlaybackController
import app.ui.listeners.ToastUtils
import atradio.app.R
import com.at.MainActivity
import com.at.components.options.Options
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** A choice in the menu of the entry at [position] of [adapter]; [lastPlaylist] is the playlist "add to" names. */
class MenuItemClick(
    private val adapter: FileListAdapter,
    private val position: Int,
    private val lastPlaylist: String,
) : PopupMenu.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Returning false tells the menu the click was not handled, so nothing runs outside the
        // main activity.
        val activity = adapter.context as? MainActivity ?: return false
        // The list may have shrunk since the menu opened, for example after an earlier removal, so
        // a vanished position gives false instead of throwing.
        val entry = adapter.items.getOrNull(position) ?: return false
        val track = adapter.trackAt(position)
        when (item.itemId) {
            R.id.mnf_play -> adapter.play(position)
            // The toast shows only when playNext reports that it took the track.
            R.id.mnf_play_next -> if (PlaybackController.playNext(listOf(track))) ToastUtils.showToastRes(activity, R.string.will_be_played_next, Toast.LENGTH_SHORT)
            R.id.mnf_add_to_queue -> if (PlaybackController.addToQueue(listOf(track))) {
                // The "added to" string has one placeholder, filled with the queue's own name.
                ToastUtils.show(activity, activity.getString(R.string.added_to).format(activity.getString(R.string.queue)))
            }
            // The task object itself is the coroutine block, so it runs on the IO dispatcher.
            R.id.mnf_add_to_last_playlist -> activity.lifecycleScope.launch(Dispatchers.IO, block = AddToLastPlaylistTask(activity, track, lastPlaylist))
            R.id.mnf_add_to_playlist -> activity.addTrackToPlaylist(track)
            R.id.mnf_download -> activity.lifecycleScope.launch(Dispatchers.IO) {
                // The entry's path is resolved to a shared link, and "dl=0" in that link becomes
                // "dl=1" before it is requested under the entry's name.
                MessageHelper.request(CloudFolderLister.resolveSharedLink(entry.path).replace("dl=0", "dl=1"), entry.name, 0L, true, "", true)
            }
            R.id.mnf_share -> activity.lifecycleScope.launch(Dispatchers.IO) {
                val intent = Intent(Intent.ACTION_SEND)
                // In mode 0 the entry's path is a file on the device and is shared as a stream;
                // otherwise its resolved shared link is shared as text.
                if (adapter.mode == 0) {
                    // A file uri of the shared music file: the VM policy is replaced so it may leave the app.
                    StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
                    intent.setType(MediaFiles.mimeType(entry.path).ifEmpty { "*/*" }).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(entry.path)))
                } else {
                    intent.setType("text/plain").putExtra(Intent.EXTRA_TEXT, CloudFolderLister.resolveSharedLink(entry.path))
                }
                // The chooser is started back on the main thread, since this block runs on IO.
                withContext(Dispatchers.Main) { activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_via))) }
            }
            R.id.mnf_set_as_ringtone -> activity.setTrackAsSystemSound(track)
            R.id.mnf_set_as_alarm -> activity.showSetAlarmDialog(track)
            R.id.mnf_cut_ringtone -> activity.openTrackEditor(track)
            R.id.mnf_ignore, R.id.mnf_delete -> {
                // The entry leaves the list at once, before the background work; the block below
                // still holds the captured entry.
                adapter.items.removeAt(position)
                adapter.notifyItemRemoved(position)
                // Ignoring takes the entry out of the library, for the scans to come too; deleting also removes its files.
                activity.lifecycleScope.launch(DatabaseFiles.executor) {
                    if (item.itemId == R.id.mnf_delete) {
                        // A folder is deleted with everything inside it; a file goes through
                        // deleteTrack with its track.
                        if (entry.type == FileType.FOLDER) File(entry.path).deleteRecursively() else AppUtils.deleteTrack(track)
                    } else Options.ignoredPaths += entry.path
                    // This matches the path itself and every path below it: for "/m/a" it removes
                    // "/m/a" and "/m/a/x.mp3". The trailing () runs the transaction at once.
                    TransactionAction(activity) { it.delete("track", "file_name = ? or file_name like ?", arrayOf(entry.path, entry.path + "/%")) }()
                }
            }
            else -> return false
        }
        // True marks the choice as handled.
        return true
    }
}
