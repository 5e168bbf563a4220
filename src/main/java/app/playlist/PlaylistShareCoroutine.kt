package app.playlist

import android.content.Context
import app.download.AppUtils
import app.fetch.Playlist
import app.search.PlaylistFileWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun sharePlaylist(context: Context, playlist: Playlist) {

    // PlaylistFileWriter finishes on IO before the file named playlist.name is shared.
    withContext(Dispatchers.IO) {
        PlaylistFileWriter(context, playlist, "", true)
    }

    AppUtils.shareFile(context, playlist.name, true)

}
