package app.feed

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import androidx.lifecycle.lifecycleScope
import app.artist.Track
import app.database.TransactionAction
import app.download.ApiUrls
import app.fetch.Playlist
import app.playback.tasks.PlaybackController
import app.playlist.loadTracks
import app.repository.PlaylistRepository
import app.ui.listeners.ToastUtils
import atradio.app.R
import com.at.BaseApplication
import com.at.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Opens, from anywhere, the screens and actions that answer a tap: lists, searches, cards. */
object MessageHelper {
    private fun onActivity(block: suspend (MainActivity) -> Unit) {
        val activity = BaseApplication.mainActivity ?: return
        if (activity.isDestroyed || activity.isFinishing) return
        activity.lifecycleScope.launch(Dispatchers.IO) { block(activity) }
    }

    /** Opens the list at [url] under the title [title]. */
    fun showLink(url: String, title: String) = onActivity { loadPlaylistCoroutine(it, url, title, false) }

    /** Opens the list at [url] (a shared playlist link), titled [title] or by its address. */
    @Suppress("UNUSED_PARAMETER")
    fun openLink(url: String, replace: Boolean, title: String?, maxAge: Int, locked: Boolean, shuffle: Boolean, type: Int) =
        onActivity { loadPlaylistCoroutine(it, url, title ?: url, replace) }

    /** Opens the page of the genre named [nameRes]: its entries, then its tracks. */
    fun openGenre(nameRes: Int) {
        val code = ApiUrls.genreNameResIds().entries.firstOrNull { it.value == nameRes }?.key ?: return
        onActivity { LoadCategoryJob(it, code, 152, false, false).run() }
    }

    /** Shows the results of a search for [query]. */
    fun searchArtist(query: String) = onActivity { OpenSearchAction(it, query, query).run() }

    fun openArtist(name: String) = searchArtist(name)
    fun show(query: String) = searchArtist(query)
    fun openText(text: String) = searchArtist(text)

    /** Opens the list [title] of the match [query], whose cover is at [coverUrl]. */
    @Suppress("UNUSED_PARAMETER")
    fun show(title: String, query: String, coverUrl: String) = onActivity { OpenSearchAction(it, query, title).run() }

    /** The picture of the "top hits" shortcut: the country's top hits. */
    fun openSleepTimerCard() = pages.ActionHelper.openTopByCountry()

    /** The picture of the "trending" shortcut: what trends in the country. */
    fun openIdentifyCard() = pages.ActionHelper.openTrendingByCountry()

    /** Opens the music assistant's chat. */
    fun showMessage() {
        BaseApplication.mainActivity?.openChat("", "")
    }

    /** Plays the video at [url], titled [title], from [positionMs]; paused unless [autoPlay]. */
    @Suppress("UNUSED_PARAMETER")
    fun openVideo(url: String, autoPlay: Boolean, title: String, positionMs: Long, locked: Boolean, fullscreen: Boolean, type: Int) {
        val track = Track(title = title)
        track.url = url
        track.mediaType = "v"
        PlaybackController.play(track, if (autoPlay) 1 else 0, 0, positionMs)
    }

    /** Plays the stored playlist [playlist] from its first track; [autoPlay] false only cues it. */
    fun setPlaylistPlayAll(playlist: Playlist, autoPlay: Boolean) = onActivity { activity ->
        if (playlist.tracks.isEmpty()) {
            TransactionAction(activity) { db -> playlist.tracks.addAll(db.loadTracks(playlist.id)) }()
        }
        withContext(Dispatchers.Main) {
            if (playlist.hasTracks()) PlaybackController.playPlaylist(playlist, if (autoPlay) 1 else 0, 0, 0L)
        }
    }

    /**
     * Keeps the list fetched from [url] as a playlist of its own called [title], by [author] and
     * for the search [query]; [hasMore] tells that the source has more than was fetched.
     */
    @Suppress("UNUSED_PARAMETER")
    fun savePlaylist(activity: MainActivity, query: String, author: String, title: String, url: String, hasMore: Boolean) =
        onActivity {
            val playlist = PlaylistRepository.loadPlaylist(activity, url)
            playlist.id = -1L
            playlist.url = ""
            playlist.title = title
            TransactionAction(activity) { db -> PlaylistRepository.writePlaylist(db, playlist, true) }()
            withContext(Dispatchers.Main) {
                ToastUtils.show(activity, activity.getString(R.string.added_to).format(title))
            }
        }

    /** Downloads [url] into the music folder as [name]. */
    @Suppress("UNUSED_PARAMETER")
    fun request(url: String, name: String, maxAge: Long, notify: Boolean, referer: String, visible: Boolean) {
        val context = BaseApplication.appContext ?: return
        val request = DownloadManager.Request(Uri.parse(url)).setTitle(name)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC, name)
        if (notify) request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        if (referer.isNotEmpty()) request.addRequestHeader("Referer", referer)
        request.setVisibleInDownloadsUi(visible)
        (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
    }
}
