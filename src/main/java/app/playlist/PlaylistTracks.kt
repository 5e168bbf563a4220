package app.playlist

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.artist.Track

/** The track table's key of a track: its file's path, else its provider id. */
fun Track.fileName() = path.ifEmpty { id }

/** Adds [tracks] to the track table; a file already there keeps its row. */
fun SQLiteDatabase.insertTracks(tracks: Collection<Track>) {
    tracks.forEach {
        val values = ContentValues()
        values.put("file_name", it.fileName())
        values.put("name", it.displayName())
        values.put("title", it.title)
        values.put("artist", it.artist)
        values.put("album", it.album)
        values.put("url", it.url)
        values.put("album_art", it.albumArtPath)
        values.put("date_added", it.dateAdded)
        values.put("size", it.size)
        values.put("modified", it.modified)
        values.put("download_status", it.downloadStatus)
        insertWithOnConflict("track", null, values, SQLiteDatabase.CONFLICT_IGNORE)
    }
}

/** The tracks of the playlist [playlistId] in their order. */
fun SQLiteDatabase.loadTracks(playlistId: Long) = readTracks(rawQuery(
    """select t.file_name, t.title, t.artist, t.album, t.url, t.album_art, t.download_status, t.lyrics from playlist_track p
        join track t on t.id = p.track_id where p.playlist_id = ? order by p.position, p.rowid""",
    arrayOf(playlistId.toString())
))

/** The play queue saved by saveQueueToDatabase, in its order. */
fun SQLiteDatabase.loadQueue() = readTracks(rawQuery(
    """select t.file_name, t.title, t.artist, t.album, t.url, t.album_art, t.download_status, t.lyrics from queue q
        join track t on t.id = q.track_id order by q.position""",
    null
))

private fun readTracks(cursor: Cursor) = cursor.use {
    val tracks = ArrayList<Track>()
    while (cursor.moveToNext()) {
        val key = cursor.getString(0) ?: ""
        val local = key.startsWith("/")
        tracks += Track(if (local) key else "", cursor.getString(1) ?: "", cursor.getString(2) ?: "", cursor.getString(3) ?: "").apply {
            if (!local) id = key
            url = cursor.getString(4) ?: ""
            albumArtPath = cursor.getString(5) ?: ""
            downloadStatus = cursor.getInt(6).toByte()
            lyrics = cursor.getString(7) ?: ""
        }
    }
    tracks
}
