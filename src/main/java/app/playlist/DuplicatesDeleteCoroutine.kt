/*
 * Removes duplicate entries from one playlist. A write transaction runs on the database executor,
 * then the adapter is rebuilt on IO, and the dialog is dismissed only after both steps finish.
 */
package app.playlist

import android.content.Context
import android.content.DialogInterface
import app.database.DatabaseFiles
import app.database.DeleteDuplicatesBlock
import app.database.writeTransaction
import app.fetch.Playlist
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun deleteDuplicates(
    context: Context,
    playlist: Playlist,
    owner: PlaylistAdapter,
    dialogInterface: DialogInterface
) {

    val playlistId = playlist.id

    // The write must complete before the rebuild, so that the rebuilt list reads the pruned
    // playlist.
    withContext(DatabaseFiles.executor) {
        writeTransaction(context, DeleteDuplicatesBlock(playlistId))
    }

    withContext(Dispatchers.IO) {
        rebuildPlaylists(owner)
    }

    dialogInterface.dismiss()

}
