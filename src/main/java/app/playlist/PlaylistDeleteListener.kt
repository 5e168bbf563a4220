/*
 * Handles the OK button of the playlist confirmation dialogs. Mode 0 deletes the whole playlist,
 * and any other mode removes its duplicates; the menu passes 0 and 1.
 */
package app.playlist

import android.content.Context
import android.content.DialogInterface
import androidx.lifecycle.lifecycleScope
import app.fetch.Playlist
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PlaylistDeleteListener(
    val owner: PlaylistAdapter,
    val context: Context,
    val playlist: Playlist,
    val mode: Int
) : DialogInterface.OnClickListener
{

    override fun onClick(dialog: DialogInterface, which: Int) {

        when (mode) {
            0 -> {
                // The work is launched in the fragment's lifecycleScope on IO, so it is cancelled
                // when that lifecycle is destroyed. The which argument is ignored.
                owner.fragment.lifecycleScope.launch (Dispatchers.IO) {
                    deletePlaylist(context, playlist, owner, dialog)
                }
            }
            else -> {
                owner.fragment.lifecycleScope.launch (Dispatchers.IO) {
                    deleteDuplicates(context, playlist, owner, dialog)
                }
            }
        }
        
    }

}
