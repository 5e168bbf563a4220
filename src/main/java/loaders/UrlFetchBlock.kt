package loaders

import app.fetch.Playlist
import app.playback.ListFetchTask
import com.at.BaseApplication

/** Fetches the list at [url] and keeps at most its first [limit] tracks. */
class UrlFetchBlock(private val limit: Int, private val url: String) {
    suspend fun run(): Playlist {
        val playlist = Playlist()
        ListFetchTask(BaseApplication.appContext!!, playlist, url, "")()
        if (playlist.tracks.size > limit) playlist.tracks.subList(limit, playlist.tracks.size).clear()
        return playlist
    }
}
