package app.lookup

import android.content.Context
import android.net.Uri
import app.artist.Track
import app.download.ApiKeys
import kotlinx.coroutines.CoroutineScope
import org.json.JSONException
import org.json.JSONObject
import themes.ClientFactory

/** Looks up on the content backend who publishes the podcast episode [track]. */
class PodcastAuthorLookup(private val context: Context, private val track: Track) : suspend (CoroutineScope) -> String {
    override suspend fun invoke(scope: CoroutineScope) = authorName(context, track.providerId)
}

/** The "author_name" of the backend's author answer for [key] (as for the author handles); empty when there is none. */
internal suspend fun authorName(context: Context, key: String): String = try {
    JSONObject(ClientFactory.get().fetchResponse(context, ApiKeys.authorApiKey.value + Uri.encode(key))).optString("author_name")
} catch (e: JSONException) {
    ""
}
