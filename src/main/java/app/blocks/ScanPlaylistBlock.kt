package app.blocks

import android.database.sqlite.SQLiteDatabase
import app.artist.Track
import app.fetch.Playlist

/** Adds the stored track of the file at [path] to [playlist], when the library has it. */
class ScanPlaylistBlock(private val playlist: Playlist, private val path: String) : suspend (SQLiteDatabase) -> Unit {
    override suspend fun invoke(db: SQLiteDatabase) {
        db.rawQuery("select title, artist, album, url from track where file_name = ?", arrayOf(path)).use {
            if (it.moveToFirst()) {
                playlist.tracks.add(Track(path, it.getString(0) ?: "", it.getString(1) ?: "", it.getString(2) ?: "").apply { url = it.getString(3) ?: "" })
            }
        }
    }
}
