/*
 * Deletes a playlist in a write transaction on the database executor. It then replaces the shared
 * property cache with an empty map and rebuilds the adapter on IO. Finally it dismisses the
 * confirming dialog and shows a toast.
 */
package app.playlist

import android.content.Context
import android.content.DialogInterface
import app.database.DatabaseFiles
import app.database.DeletePlaylistBlock
import app.database.writeTransaction
import app.fetch.Playlist
import atradio.app.R
import com.at.BaseApplication
import app.ui.listeners.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.HashMap

suspend fun deletePlaylist(
    context: Context,
    playlist: Playlist,
    owner: PlaylistAdapter,
    dialogInterface: DialogInterface
) {

    val playlistId = playlist.id

    withContext(DatabaseFiles.executor) {
        writeTransaction(context, DeletePlaylistBlock(playlistId))
    }

    // The cache is reset only after the delete has committed and before the rebuild, so the
    // rebuild starts from an empty cache.
    BaseApplication.propertyCache = HashMap()

    withContext(Dispatchers.IO) {
        rebuildPlaylists(owner)
    }

    dialogInterface.dismiss()
    val msg = context.getString(R.string.playlist_deleted)
    ToastUtils.showToast(context, msg)

}
