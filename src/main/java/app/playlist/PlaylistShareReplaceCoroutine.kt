package app.playlist

import android.content.Context
import app.download.AppUtils
import app.fetch.Playlist
import app.search.PlaylistFileWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun sharePlaylistReplace(db: Context, item: Playlist) {

    withContext(Dispatchers.IO) {
        // The "r_" prefix given here must match the shared name below.
        PlaylistFileWriter(db, item, "r_", true)
    }

    val s = "r_" + item.name
    AppUtils.shareFile(db,s, true)

}
