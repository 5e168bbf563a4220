package pages

import app.artist.Track
import app.download.ArtistInfo
import app.feed.NotifyListChangedJob
import app.feed.SearchResultsAdapter
import app.playback.tasks.PlaybackController
import app.repository.PlaylistRepository
import app.ui.listeners.ToastUtils
import atradio.app.R
import com.at.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Finds the songs recommended for [track], the row [position] of [adapter]'s list (the "reco"
 * search, type 18, by its artist and title), and puts those the list lacks ([ids]) after the row.
 */
class SearchLoadLambda(
    private val track: Track,
    private val activity: MainActivity,
    private val adapter: SearchResultsAdapter,
    private val ids: Set<String>,
    private val position: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val found = PlaylistRepository.search(activity, ArtistInfo.formatTitle(track.artist, track.title), 18).tracks
        found.removeAll { it.id in ids }
        track.loaded = true
        withContext(Dispatchers.Main) {
            val tracks = adapter.searchState.tracks
            tracks.addAll((position + 1).coerceIn(0, tracks.size), found)
            NotifyListChangedJob(adapter.searchState, adapter).run()
            ToastUtils.showToast(activity, if (found.isEmpty()) R.string.no_results else R.string.recommendations_added)
        }
        PlaybackController.refreshPlaylist(adapter.searchState)
    }
}
