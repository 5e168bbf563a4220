package app.loader

import android.content.Context
import app.fetch.Playlist
import app.playback.ListFetchTask

object TrackLoader {
    /**
     * Loads the next page of a chained list into [playlist]. [query] is the chain of source
     * addresses so far, space-separated, ending with the source to load, or "end" when every
     * source has been shown; [source] is the one loaded last, so it is not loaded twice. With
     * [append] false the page replaces the playlist's tracks; the track at [shownUrl], already
     * on screen, is left out.
     */
    suspend fun loadTracks(context: Context, playlist: Playlist, source: String, query: String, append: Boolean, shownUrl: String) {
        playlist.query = query
        val next = query.substringAfterLast(' ')
        if (query == "end" || next == source) return
        if (!append) playlist.tracks.clear()
        ListFetchTask(context, playlist, next, "")()
        playlist.tracks.removeAll { shownUrl.isNotEmpty() && it.url == shownUrl }
    }
}
