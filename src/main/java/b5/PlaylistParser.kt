package b5

import app.artist.Track
import app.fetch.Playlist
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads a list answer of the content backend. It is JSON: an object with "title" and "tracks", or
 * the array of tracks alone; each track has "id", "title", "artist", "url", "thumbnail" and "type", a video its "link" (the video id).
 */
object PlaylistParser {
    /**
     * Adds the tracks of [response] to [playlist]; a blank response adds none. With [splitTitles]
     * a title "Artist - Song" that comes without artist is split in two.
     */
    fun fillPlaylist(response: String?, splitTitles: Boolean, playlist: Playlist): Playlist {
        val text = response?.trim().orEmpty()
        if (text.isEmpty()) return playlist
        val items = if (text.startsWith("[")) JSONArray(text) else JSONObject(text).let {
            if (playlist.title.isEmpty()) playlist.title = it.optString("title")
            it.optJSONArray("tracks") ?: JSONArray()
        }
        for (i in 0 until items.length()) {
            val item = items.getJSONObject(i)
            val track = Track(title = item.optString("title"), artist = item.optString("artist"))
            track.id = item.optString("id")
            track.url = item.optString("url")
            track.link = item.optString("link")
            track.thumbnail = item.optString("thumbnail")
            track.type = item.optString("type")
            if (splitTitles && track.artist.isEmpty() && track.title.contains(" - ")) {
                track.artist = track.title.substringBefore(" - ").trim()
                track.title = track.title.substringAfter(" - ").trim()
            }
            playlist.tracks.add(track)
        }
        return playlist
    }
}
