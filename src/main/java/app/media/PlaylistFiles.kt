package app.media

import android.content.Context
import android.net.Uri
import app.artist.Track
import app.database.DatabaseHelper
import app.download.ArtistInfo
import app.fetch.Playlist
import app.repository.PlaylistRepository
import org.json.JSONArray

/** Playlist files shared with the app (written by PlaylistFileWriter). */
object PlaylistFiles {
    /**
     * Adds the playlists of the file at [uri] to the library and returns them: with [full] an .atl
     * file (JSON playlists with their tracks' records), else an .atlt one (the name, then one
     * "artist - title" line per track).
     */
    fun read(context: Context, uri: Uri, full: Boolean): List<Playlist> {
        val text = context.contentResolver.openInputStream(uri)?.use { it.reader().readText() } ?: return emptyList()
        val playlists = if (full) {
            val array = JSONArray(text)
            (0 until array.length()).map { array.getJSONObject(it) }.map { item ->
                val records = item.optJSONArray("tracks") ?: JSONArray()
                Playlist((0 until records.length()).map { records.getJSONObject(it) }.map {
                    Track(it.optString("path"), it.optString("title"), it.optString("artist"), it.optString("album")).apply {
                        id = it.optString("id")
                        url = it.optString("url")
                    }
                }).apply { title = item.optString("name") }
            }
        } else {
            val lines = text.lines().filter { it.isNotBlank() }
            listOf(Playlist(lines.drop(1).map { line ->
                ArtistInfo.parseTitle(line).let { (title, artist) -> Track(title = title, artist = artist).apply { id = line } }
            }).apply { title = lines.firstOrNull() ?: ArtistInfo.getDefaultName() })
        }
        val db = DatabaseHelper.databaseFor(context).writableDatabase
        db.beginTransaction()
        try {
            playlists.forEach { PlaylistRepository.writePlaylist(db, it, true) }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        return playlists
    }
}
