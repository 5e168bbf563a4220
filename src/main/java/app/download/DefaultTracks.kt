package app.download

import app.artist.Track
import atradio.app.R

/**
 * The tiles the popular shelf always starts with, ahead of the backend's popular lists; each opens
 * by its type, and its cover is the one the content backend keeps for that type.
 */
object DefaultTracks {
    val items
        get() = arrayOf(
            tile(R.string.radio, "radio"),
            tile(R.string.top_hits, "yt_top"),
            tile(R.string.trending, "yt_trending_music"),
            tile(R.string.new_music_of_today, "yt_new_music_of_today"),
            tile(-1, "spotify_top"),
            tile(-1, "tiktok_top"),
        )

    /** -1 as [titleRes]: the tile's title is made from its type. */
    private fun tile(titleRes: Int, type: String) = Track().also {
        it.titleRes = titleRes.toLong()
        it.type = type
        it.thumbnail = ApiUrls.playlistCoverUrl(type)
    }
}
