package app.feed

import actions.KeywordPagesLoader
import android.content.Context
import app.fetch.ActionSource
import app.fetch.PairResolver
import app.fetch.Playlist
import app.fetch.PlaylistUtils
import com.at.BaseApplication
import com.at.MainActivity

/** How a results list loads more unless its screen sets its own way: the next page of its query's keyword results. */
val defaultLoadAction: ActionSource get() = KeywordPagesLoader(BaseApplication.mainActivity!!, 1)

/** Carries a results list's query over to its next page. */
val defaultLoadListener = object : PairResolver {
    override suspend fun resolve(current: Playlist, next: Playlist): Any? {
        next.query = current.query
        return Unit
    }
}

/**
 * Shows [playlist], the list of category [code], as a list screen. It is taken as loaded, and not
 * fetched again on open, only [withCache] and without [forceRefresh].
 */
fun browseFolder(withCache: Boolean, activity: MainActivity, code: String, playlist: Playlist, forceRefresh: Boolean) =
    ShowGenreJob(activity, playlist.title.ifEmpty { code }, playlist, withCache && !forceRefresh).run()

/** Adds to [playlist] the tracks of the list at [url], else of [fallback] (see PlaylistUtils.loadPlaylist). */
suspend fun loadMedia(context: Context, playlist: Playlist, url: String, fallback: String) = PlaylistUtils.loadPlaylist(context, playlist, url, fallback)
