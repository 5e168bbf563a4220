package app.loader

import android.database.sqlite.SQLiteDatabase
import app.fetch.Playlist
import app.playlist.loadTracks

/**
 * Reads into [playlist] the tracks stored for it (by its id, else by its address or title); with
 * [jsonOnly] only those that came from list answers, not the device's files.
 */
class PlaylistLoader(private val jsonOnly: Boolean, private val playlist: Playlist) : suspend (SQLiteDatabase) -> Unit {
    override suspend fun invoke(db: SQLiteDatabase) {
        if (playlist.id == -1L) playlist.id = db.rawQuery("select id from playlist where name = ?", arrayOf(playlist.url.ifEmpty { playlist.title }))
            .use { if (it.moveToFirst()) it.getLong(0) else return }
        playlist.tracks = ArrayList(db.loadTracks(playlist.id).filter { !jsonOnly || !it.isLocal() })
    }
}
