/*
 * Creates a new playlist named by newPlaylistName and puts the track in it at position 0, all
 * through the given database handle.
 */
package app.playback.tasks

import android.database.sqlite.SQLiteDatabase
import app.artist.Track
import app.download.ArtistInfo
import app.playlist.fileName
import app.playlist.ui.PlaylistItem
import app.repository.PlaylistRepository

suspend fun insertPlaylistTrack(database: SQLiteDatabase, track: Track, playlist: PlaylistItem) {
    PlaylistRepository.prepareTrack(database, track)
    val playlistName = playlist.newPlaylistName
    // Looks up the row id by file name after prepareTrack. simpleQueryForLong throws
    // SQLiteDoneException if no row matches.
    val trackId = database.compileStatement("select id from track where file_name = ?").apply { bindString(1, track.fileName()) }.use { it.simpleQueryForLong() }
    val trackTitle: String?
    if (track.hasArtist()) {
        trackTitle = ArtistInfo.formatTitle(track.artist, track.displayName())
    } else {
        trackTitle = track.displayName()
    }
    PlaylistRepository.insertPlaylist(database, playlistName, trackTitle, 8)
    // The playlist id is read from sqlite_sequence's counter for 'playlist', that is, the last
    // AUTOINCREMENT id issued. This insert must therefore follow insertPlaylist with no other
    // playlist insert in between.
    database.execSQL(
        """
            insert into playlist_track (playlist_id, track_id, position) values ((select seq from 
                sqlite_sequence where name = 'playlist'), $trackId, 0)            
        """.trimIndent()
    )

    PlaylistRepository.finishTransaction(database)
}
