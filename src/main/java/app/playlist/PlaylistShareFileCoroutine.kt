/*
 * Writes the playlist file on IO with no prefix and a false flag. It then shares the file named
 * playlist.name with the same flag.
 */
package app.playlist

import android.content.Context
import app.download.AppUtils
import app.fetch.Playlist
import app.search.PlaylistFileWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun shareFilePlaylist(context: Context, playlist: Playlist) {

    withContext(Dispatchers.IO) {
        PlaylistFileWriter(context, playlist, "", false)
    }

    AppUtils.shareFile(context, playlist.name, false)

}
