@file:Suppress("UNUSED_PARAMETER")

package common

import android.content.Context
import app.download.ApiUrls
import app.download.GenreInfo
import java.io.File

/** File paths of shared items, and the addresses of the video pages. */
object Paths {
    /** [path] in its canonical form. */
    fun resolve(path: String): String = File(path).canonicalPath

    /** Makes the folder that holds [path]. */
    fun ensureDir(path: String) {
        File(path).parentFile?.mkdirs()
    }

    /** The video page of [item] (its own address, else the common videos or the films) for the chart region; its playlists with [playlists]. */
    fun moviesUrl(context: Context, item: app.download.CellItem, playlists: Boolean, movies: Boolean): String {
        val page = item.url.ifEmpty { ApiUrls.resolveUrl(if (movies) "youtube/movies" else "youtube/videos") }
        return (if (playlists) "$page/playlists" else page) + "?gl=" + RegionSettings.currentRegion()
    }
}
