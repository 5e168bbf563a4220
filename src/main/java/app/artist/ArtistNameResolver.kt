package app.artist

import android.content.Context
import app.lookup.PodcastAuthorLookup
import app.lookup.CachedArtistLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import themes.ClientFactory

class ArtistNameResolver(val context: Context, val track: Track) : suspend (CoroutineScope) -> String {

    override suspend fun invoke(scope: CoroutineScope): String {

        var artistName = withContext(Dispatchers.IO, CachedArtistLoader(context, track))

        val fetcher = ClientFactory.mediaFetcher()
        // Only the response length is used; the text itself is discarded.
        var responseLength = fetcher.fetchResponse(context, artistName, true, null).length

        // Nothing found for the cached name: fall back to a fresh lookup.
        if (responseLength == 0) {
            artistName = withContext(Dispatchers.IO, PodcastAuthorLookup(context, track))
        }

        // Returns the cached name unless the fetch was empty, in which case the PodcastAuthorLookup
        // result is returned.
        return artistName

    }
}
