package app.loader

import android.database.sqlite.SQLiteDatabase
import app.fetch.Playlist
import app.playlist.loadTracks

/**
 * Reads into [p] the tracks stored for it (by its id, else by its address or title); with
 * [jsonOnly] only those that came from list answers, not the device's files.
 */
class PlaylistLoader(private val jsonOnly: Boolean, private val p: Playlist) : suspend (SQLiteDatabase) -> Unit {
    override suspend fun invoke(db: SQLiteDatabase) {
        if (p.id == -1L) p.id = db.rawQuery("select id from playlist where name = ?", arrayOf(p.url.ifEmpty { p.title }))
            .use { if (it.moveToFirst()) it.getLong(0) else return }
        p.tracks = ArrayList(db.loadTracks(p.id).filter { !jsonOnly || !it.isLocal() })
    }
}
