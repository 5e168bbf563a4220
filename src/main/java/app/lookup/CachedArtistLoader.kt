package app.lookup

import android.content.Context
import app.artist.Track
import app.database.DatabaseHelper
import app.playlist.fileName
import kotlinx.coroutines.CoroutineScope

/** The artist the app's database keeps for [t], else the author or artist [t] came with. */
class CachedArtistLoader(private val context: Context, private val t: Track) : suspend (CoroutineScope) -> String {
    override suspend fun invoke(scope: CoroutineScope): String =
        DatabaseHelper.databaseFor(context).readableDatabase
            .rawQuery("select artist from track where file_name = ?", arrayOf(t.fileName()))
            .use { if (it.moveToFirst()) it.getString(0) else null }.orEmpty()
            .ifBlank { t.author.ifBlank { t.artist } }
}
