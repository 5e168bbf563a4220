/*
 * Stores a playlist's new name in a write transaction on the database executor, then rebuilds the
 * adapter on IO. No length check happens here, because the caller validates the name.
 */
package app.playlist

import android.content.Context
import app.fetch.Playlist
import app.database.DatabaseFiles
import app.database.RenamePlaylistBlock
import app.database.writeTransaction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun renamePlaylist(
    context: Context,
    newName: String,
    playlist: Playlist,
    owner: PlaylistAdapter
) {

    withContext(DatabaseFiles.executor) {
        writeTransaction(context, RenamePlaylistBlock(playlist.id, newName))
    }

    withContext(Dispatchers.IO) {
        rebuildPlaylists(owner)
    }

}
