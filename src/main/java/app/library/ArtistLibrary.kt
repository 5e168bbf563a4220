package app.library

import android.content.Context
import app.artist.Track
import app.database.DatabaseHelper
import app.fetch.Playlist

/** The artists of the music files on the device, as the app's track table knows them. */
object ArtistLibrary {
    /** One entry per artist, titled with the artist's name, A to Z. */
    fun loadPlaylist(context: Context) = Playlist(
        DatabaseHelper.databaseFor(context).readableDatabase.rawQuery(
            "select distinct artist from track where file_name like '/%' and artist <> '' order by artist collate nocase", null
        ).use { c -> generateSequence { if (c.moveToNext()) Track(title = c.getString(0)) else null }.toList() }
    )
}
