package app.playback.tasks

import android.content.Context
import app.artist.Track
import app.browser.FileItem
import app.download.ApiUrls
import app.download.ArtistInfo
import app.fetch.Playlist
import atradio.app.R
import com.at.BaseApplication
import com.at.components.options.Options
import java.io.File
import java.io.Serializable

/** Covers and titles of what is listed and played, the order of folder lists, and shuffle-all. */
object ArtworkResolver {
    private var enabled = true

    /** The player screen can be restored once a queue exists. */
    val isReady get() = PlaybackController.currentPlaylist.hasTracks()

    /** Remote covers are loaded only while enabled; otherwise the default art is shown. */
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /**
     * The cover to load for the track [id]: its album art file, its cover link (while remote covers
     * are enabled), or the default art.
     */
    @Suppress("UNUSED_PARAMETER")
    fun resolveArtwork(context: Context, id: String, url: String): Serializable = when {
        url.startsWith("/") -> File(url).takeIf { it.exists() } ?: R.drawable.art1
        enabled && !ApiUrls.isInvalid(url) -> url
        else -> R.drawable.art1
    }

    /** Fills the covers a list of kind [loadType] lacks: video thumbnails (1) or station logos (2). */
    fun resolveList(loadType: Int, items: List<Track>): List<Track> {
        items.filter { it.thumbnail.isBlank() }.forEach {
            it.thumbnail = if (loadType == 1) ArtistInfo.thumbnail(it.providerId) else ArtistInfo.thumbnailUrl(it.id)
        }
        return items
    }

    /** The title [resId] for the genre [genreCode], e.g. "Top hits - House". */
    fun resolveTitle(resId: Int, genreCode: String): String {
        val context = BaseApplication.appContext ?: return ""
        val name = ApiUrls.genreNameResIds()[genreCode] ?: return context.getString(resId)
        return context.getString(resId) + " - " + context.getString(name)
    }

    /** Folder entries by name, A to Z for the orders 1 and 3, Z to A for 2 and 4, else as listed. */
    fun sort(order: Int, items: List<FileItem>): List<FileItem> = when (order) {
        1, 3 -> items.sortedBy { it.name.lowercase() }
        2, 4 -> items.sortedByDescending { it.name.lowercase() }
        else -> items
    }

    /** Plays [tracks] in random order, from a random one. */
    fun shuffleAll(tracks: List<Track>) {
        if (tracks.isEmpty()) return
        Options.shuffle = true
        PlaybackController.playPlaylist(Playlist(tracks), 1, tracks.indices.random(), 0L)
    }
}
