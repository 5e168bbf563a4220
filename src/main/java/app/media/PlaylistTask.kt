package app.media

import android.content.Context
import app.database.TransactionAction
import app.fetch.Playlist
import app.playlist.fileName
import app.playlist.insertTracks

/**
 * Resolves the tracks of [playlist], in order, to their rows of the track table: a track without
 * an id takes its row's. With [store] the tracks the table lacks are added first.
 */
class PlaylistTask(private val context: Context, private val playlist: Playlist, private val store: Boolean) {
    suspend fun run() = TransactionAction(context) { db ->
        if (store) db.insertTracks(playlist.tracks)
        for (track in playlist.tracks.filter { it.id.isEmpty() }) {
            db.rawQuery("select id from track where file_name = ?", arrayOf(track.fileName())).use {
                if (it.moveToFirst()) track.id = it.getString(0)
            }
        }
    }()
}
