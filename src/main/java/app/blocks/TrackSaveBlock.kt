package app.blocks

import android.database.sqlite.SQLiteDatabase
import app.artist.Track
import app.playlist.insertTracks

/** Stores [track] as the file it was copied to ([Track.id]), which it plays from then on. */
class TrackSaveBlock(private val track: Track) : suspend (SQLiteDatabase) -> Unit {
    override suspend fun invoke(db: SQLiteDatabase) {
        track.updatePath(track.id)
        db.insertTracks(listOf(track))
    }
}
