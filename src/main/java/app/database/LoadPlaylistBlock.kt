package app.database

import android.database.sqlite.SQLiteDatabase
import app.fetch.Playlist
import app.playlist.loadTracks
import com.at.BaseApplication

/** Reads the playlist called [name] with its tracks and opens it in the main activity. */
class LoadPlaylistBlock(private val name: String) : suspend (SQLiteDatabase) -> Unit {
    override suspend fun invoke(db: SQLiteDatabase) {
        val id = db.rawQuery("select id from playlist where name = ?", arrayOf(name)).use {
            if (it.moveToFirst()) it.getLong(0) else return
        }
        val playlist = Playlist(db.loadTracks(id)).apply {
            this.id = id
            title = name
        }
        BaseApplication.mainActivity?.loadPlaylist(playlist)
    }
}
