/*
 * Validates the name typed into the rename dialog and starts the rename coroutine when OK is
 * pressed.
 */
package app.playlist

import android.content.Context
import android.content.DialogInterface
import android.widget.EditText
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.fetch.Playlist
import atradio.app.R
import app.ui.listeners.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PlaylistRenameListener (
    val inputText: EditText,
    val context: Context,
    val owner: PlaylistAdapter,
    val playlist: Playlist
) : DialogInterface.OnClickListener
{
    override fun onClick(dialog: DialogInterface, which: Int) {

        val newName = inputText.text.toString()
        // The limit is on characters. A 50-character name passes, a 51-character name only shows a
        // long toast and writes nothing, and an empty name also passes.
        if (newName.length > 50) {
            val msg = context.getString(R.string.playlist_name_too_long)
            ToastUtils.showToast(context, Toast.LENGTH_LONG, msg)
            return
        }

        // The rename runs in the fragment's lifecycleScope on IO, so it stops if that lifecycle is
        // destroyed.
        owner.fragment.lifecycleScope.launch (Dispatchers.IO) {
            renamePlaylist (context, newName, playlist, owner)
        }
        
    }
}
