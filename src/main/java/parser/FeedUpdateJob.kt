package parser

import app.artist.Track
import app.download.MediaFetcher
import app.fetch.Playlist
import app.fetch.PlaylistUtils
import b5.PlaylistParser
import com.at.MainActivity
import kotlinx.coroutines.CoroutineScope

/** Fetches the feed of [track] and adds its new items to [playlist], unless [activity] is gone. */
class FeedUpdateJob(
    private val activity: MainActivity?,
    private val playlist: Playlist,
    private val track: Track,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (activity == null || activity.isFinishing || activity.isDestroyed) return
        val fetched = PlaylistParser.fillPlaylist(MediaFetcher.sharedClient.resolveUrl(track.url), false, Playlist())
        PlaylistUtils.addUniqueTracks(fetched.tracks, playlist)
        playlist.lastUpdated = System.currentTimeMillis()
    }
}
