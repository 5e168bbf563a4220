package app.playlist

import android.content.Context
import app.download.AppUtils
import app.fetch.Playlist
import app.search.PlaylistFileWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun sharePlaylist(db: Context, item: Playlist) {

    // PlaylistFileWriter finishes on IO before the file named item.name is shared.
    withContext(Dispatchers.IO) {
        PlaylistFileWriter(db, item, "", true)
    }

    val s = item.name
    AppUtils.shareFile(db,s, true)

}
