package feed

import app.artist.Track
import app.download.ArtistInfo
import app.feed.SearchExecutor
import com.at.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Shows the songs recommended for [track], a list page of type 18 ("reco" in
 * PlaylistUtils.tabKeys) searched by the track's artist and title on the backend's search, under [title].
 */
class RecommendedSongsJob(private val activity: MainActivity, private val track: Track, private val title: String) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.Main) {
            activity.setToolbarTitle(title)
            activity.configureActionBar(true)
            val fragment = activity.createFragmentRef()
            fragment.adapter.pageType = 18
            fragment.adapter.searchState.query = ArtistInfo.formatTitle(track.artist, track.title)
            fragment.adapter.pendingLoad = SearchExecutor(activity, fragment.adapter.searchState.query, 0)
            MainActivity.currentTabFragment()?.showFragment(fragment, true)
        }
    }
}
