/*
 * Writes the playlist file with the "r_" prefix on IO, then shares it. For a playlist named x, the
 * shared name is r_x.
 */
package app.playlist

import android.content.Context
import app.download.AppUtils
import app.fetch.Playlist
import app.search.PlaylistFileWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun sharePlaylistReplace(context: Context, playlist: Playlist) {

    withContext(Dispatchers.IO) {
        PlaylistFileWriter(context, playlist, "r_", true)
    }

    AppUtils.shareFile(context, "r_" + playlist.name, true)

}
