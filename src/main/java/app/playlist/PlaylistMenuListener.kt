/*
 * Dispatches the items of a playlist's popup menu. Play all is delegated to MessageHelper. Rename
 * and the two delete actions first open an AlertDialog whose OK listener does the work, and the
 * three share items launch coroutines in the owning fragment's lifecycleScope.
 */
package app.playlist

import android.app.Activity
import android.content.Context
import android.view.MenuItem
import android.widget.PopupMenu
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import app.feed.MessageHelper
import app.fetch.Playlist
import atradio.app.R
import com.at.BaseApplication
import com.at.MainActivity
import app.ui.listeners.ToastUtils
import kotlinx.coroutines.launch

class PlaylistMenuListener(activity: MainActivity, val playlist: Playlist, val owner: PlaylistAdapter) : PopupMenu.OnMenuItemClickListener {

    /**
     * The activity is kept as the context for dialogs, input layouts and the share calls.
     */
    val context: Context = activity
    
    override fun onMenuItemClick(menuItem: MenuItem) : Boolean {

        when (menuItem.itemId) {
            R.id.plm_play_all -> {
                val activity: Activity? = BaseApplication.mainActivity
                // The check uses the global mainActivity rather than the constructor's activity.
                // If that activity is missing, destroyed or finishing, the item does nothing.
                if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
                    MessageHelper.setPlaylistPlayAll(playlist, true)
                }

            }
            R.id.plm_rename_playlist -> {

                // The field is prefilled with the current title. PlaylistRenameListener reads it
                // again when OK is pressed.
                val (renameEditText, renameView) = ToastUtils.createInputLayout(context)
                renameEditText.setText(playlist.title)

                AlertDialog.Builder(context, ToastUtils.dialogTheme)
                    .setTitle(R.string.rename)
                    .setView(renameView)
                    .setPositiveButton(R.string.ok, PlaylistRenameListener(renameEditText, context, owner, playlist))
                    .show()

            }
            R.id.plm_delete_playlist -> {

                AlertDialog.Builder(context, ToastUtils.dialogTheme)
                    .setMessage(R.string.delete_playlist_prompt)
                    .setPositiveButton(R.string.ok, PlaylistDeleteListener(owner, context, playlist, 0))
                    .setNegativeButton(R.string.cancel, null)
                    .show()

            }
            R.id.plm_delete_duplicates -> {

                AlertDialog.Builder(context, ToastUtils.dialogTheme)
                    .setMessage(R.string.delete_duplicates_prompt)
                    .setPositiveButton(R.string.ok, PlaylistDeleteListener(owner, context, playlist, 1))
                    .setNegativeButton(R.string.cancel, null)
                    .show()

            }
            R.id.plm_share -> {
                val fragment = owner.fragment
                // lifecycleScope launches on the main dispatcher. Each share function moves its
                // file writing to IO itself.
                fragment.lifecycleScope.launch { sharePlaylist(context, playlist) }
            }
            R.id.plm_share_atlt -> {
                val fragment = owner.fragment
                // This differs from plm_share only by the false flag passed to the writer and to
                // shareFile.
                fragment.lifecycleScope.launch { shareFilePlaylist(context, playlist) }
            }
            R.id.plm_share_replace -> {
                val fragment = owner.fragment
                // The writer and the share both use the "r_" prefix.
                fragment.lifecycleScope.launch { sharePlaylistReplace(context, playlist) }
            }
        }
        // True is returned for every id, including ids no branch matches, so the click always
        // counts as handled.
        return true
    }
    
}
