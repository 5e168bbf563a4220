/*
 * Builds the list shown for a genre. It fetches the genre's playlist off the main thread, then
 * puts six fixed entries in front of the fetched feeds, in the order best choice, trending, music,
 * top hits, artists and albums, independent. Every entry without an id gets its url as its id. The
 * list is then stored on the panel, and a fresh adapter is installed on the main thread.
 */
package app.feed

import androidx.recyclerview.widget.RecyclerView
import app.artist.Track
import app.catalog.GenreNames
import app.playback.ListFetchTask
import app.download.ApiUrls
import app.download.LocaleHelper
import app.fetch.Playlist
import app.fetch.PlaylistUtils
import app.home.HomeFragment
import app.playback.tasks.ArtworkResolver
import atradio.app.R
import com.at.BaseApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BuildGenreListJob(
    private val panel: SearchResultsAdapter,
    private val recycler: RecyclerView.ViewHolder,
) {
    suspend fun run() {
        val genreCode = panel.searchState.genreCode
        var playlist = Playlist()
        val context = panel.fragment.context
        // With no context no fetch runs, but the fixed entries below are still added, with empty
        // titles wherever the string comes from the context.
        if (context != null) {
            val data = ApiUrls.genreUrl(genreCode)
            val fallback = PlaylistUtils.getFallbackUrl()
            // The fetch runs on the IO dispatcher and is awaited, so feeds are read only after it
            // returns.
            withContext(Dispatchers.IO) {
                ListFetchTask(
                    context = context,
                    playlist = playlist,
                    url = data,
                    fallbackUrl = fallback
                ).invoke()
            }
        }
        val feeds = playlist.feeds
        // Each entry goes to the top, so the last one added is listed first.
        feeds.add(0, Track().apply {
            title = context?.getString(R.string.independent_music) ?: ""
            url = ApiUrls.baseUrl() + "/g/j/" + genreCode
            // A genre code with no entry in the cover map leaves coverUrl empty.
            coverUrl = GenreNames.independentCovers[genreCode] ?: ""
        })
        feeds.add(0, Track().apply {
            title = context?.getString(R.string.artists_albums_c_music) ?: ""
            url = ApiUrls.baseUrl() + "/g/j/jar/" + genreCode
            coverUrl = GenreNames.artistCovers[genreCode] ?: ""
        })
        feeds.add(0, Track().apply {
            title = ArtworkResolver.resolveTitle(R.string.top_hits, genreCode)
            url = ApiUrls.baseUrl() + "/cr/ge/" + genreCode
            thumbnail = ApiUrls.baseUrl() + "/cr/ge/i/" + genreCode
        })
        feeds.add(0, Track().apply {
            title = ArtworkResolver.resolveTitle(R.string.music, genreCode)
            artist = ""
            // With a name resource for the genre, the label puts that name before the music
            // string, so "Rock" and "Music" give "Rock Music". Without one, the label is just the
            // music string.
            val resId = ApiUrls.genreNameResIds()[genreCode]
            var musicLabel = context?.getString(R.string.music) ?: ""
            if (resId != null) {
                musicLabel = "${context?.getString(resId)} $musicLabel"
            }
            type = "all_songs"
            label = musicLabel
            thumbnail = HomeFragment.thumbnailImageUrls.random()
        })
        feeds.add(0, Track().apply {
            title = ArtworkResolver.resolveTitle(R.string.trending, genreCode)
            artist = ""
            val resId = ApiUrls.genreNameResIds()[genreCode]
            // The label stays "music" unless the genre has a name resource and a live, unfinished
            // activity whose English resources yield the name. The label is therefore English
            // whatever the device locale.
            var genreLabel = "music"
            if (resId != null) {
                val activity = BaseApplication.activity
                if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
                    val name = LocaleHelper.getEnglishResources(activity)?.getString(resId)
                    if (name != null) {
                        genreLabel = name
                    }
                }
            }
            type = "trending_songs_ht"
            label = genreLabel
            this.genreCode = genreCode
            // random() picks a new thumbnail on every build and throws if the list is empty.
            thumbnail = HomeFragment.sliderImageUrls.random()
        })
        feeds.add(0, Track().apply {
            title = ArtworkResolver.resolveTitle(R.string.best_choice, genreCode)
            url = ApiUrls.bestChoiceUrl(genreCode)
            thumbnail = ApiUrls.bestChoiceImageUrl(genreCode)
        })
        // A row opens the list at its id (ClickDispatcher kind 15), so an entry known by its address is known by it.
        for (feed in feeds) if (feed.id.isEmpty()) feed.id = feed.url
        // The tracks are set before switching threads because SetAdapterJob reads them from the
        // panel.
        panel.tracks = feeds
        withContext(Dispatchers.Main) {
            SetAdapterJob(panel, recycler).run()
        }
    }
}
