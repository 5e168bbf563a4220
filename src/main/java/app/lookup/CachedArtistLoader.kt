package app.lookup

import android.content.Context
import app.artist.Track
import app.database.DatabaseHelper
import app.playlist.fileName
import kotlinx.coroutines.CoroutineScope

/** The artist the app's database keeps for [track], else the author or artist [track] came with. */
class CachedArtistLoader(private val context: Context, private val track: Track) : suspend (CoroutineScope) -> String {
    override suspend fun invoke(scope: CoroutineScope): String =
        DatabaseHelper.databaseFor(context).readableDatabase
            .rawQuery("select artist from track where file_name = ?", arrayOf(track.fileName()))
            .use { if (it.moveToFirst()) it.getString(0) else null }.orEmpty()
            .ifBlank { track.author.ifBlank { track.artist } }
}
