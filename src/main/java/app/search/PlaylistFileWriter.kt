package app.search

import android.content.Context
import app.database.DatabaseHelper
import app.fetch.Playlist
import app.fetch.PlaylistUtils
import app.playlist.loadTracks
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * Writes [playlist] to the file AppUtils.shareFile shares, named [prefix] and the playlist's name.
 * With [full] it is an .atl file, a JSON array of playlists, each with its name and its tracks'
 * records; otherwise an .atlt text file: the name, then one "artist - title" line per track.
 */
class PlaylistFileWriter(context: Context, playlist: Playlist, prefix: String, full: Boolean) {
    init {
        val tracks = playlist.tracks.ifEmpty { DatabaseHelper.databaseFor(context).readableDatabase.loadTracks(playlist.id) }
        val text = if (full) {
            val records = tracks.map {
                JSONObject().put("id", it.id).put("path", it.path).put("url", it.url)
                    .put("title", it.title).put("artist", it.artist).put("album", it.album)
            }
            JSONArray().put(JSONObject().put("name", playlist.name).put("tracks", JSONArray(records))).toString()
        } else {
            (listOf(playlist.name) + tracks.map { it.buildDisplayName() }).joinToString("\n")
        }
        val file = File(PlaylistUtils.getShareFilePath(context, prefix + playlist.name, full))
        file.parentFile?.mkdirs()
        file.writeText(text)
    }
}
