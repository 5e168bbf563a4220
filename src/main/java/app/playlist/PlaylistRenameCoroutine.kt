package app.playlist

import android.content.Context
import app.fetch.Playlist
import app.database.DatabaseFiles
import app.database.RenamePlaylistBlock
import app.database.writeTransaction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun renamePlaylist(
    activity: Context,
    newName: String,
    item: Playlist,
    owner: PlaylistAdapter
) {

    val db = activity
    val name = newName
    val position = item.id

    // The write runs on the database executor, and the list is rebuilt only after it has finished.
    withContext(DatabaseFiles.executor) {
        writeTransaction(db, RenamePlaylistBlock(position, name))
    }

    withContext(Dispatchers.IO) {
        rebuildPlaylists(owner)
    }

}
