package n7

import app.download.ApiUrls
import app.fetch.Playlist
import b5.PlaylistParser
import com.at.BaseApplication
import kotlinx.coroutines.CoroutineScope
import themes.ClientFactory

/** Fetches page [page] of the search results for [query]; gives the results as a Playlist. */
class QueryTask(private val page: Int, private val query: String) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        val url = String.format(ApiUrls.search, page, query)
        val response = ClientFactory.get().fetchResponse(BaseApplication.appContext!!, url, false, null)
        return PlaylistParser.fillPlaylist(response, false, Playlist())
    }
}
