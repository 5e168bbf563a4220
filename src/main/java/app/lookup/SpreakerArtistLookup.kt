package app.lookup

import android.content.Context
import app.artist.Track
import kotlinx.coroutines.CoroutineScope

/** Looks up on the content backend the author of the Spreaker episode [track], by its link. */
class SpreakerArtistLookup(private val context: Context, private val track: Track) : suspend (CoroutineScope) -> String {
    override suspend fun invoke(scope: CoroutineScope) = authorName(context, track.url())
}
