package parsers

import app.fetch.Playlist
import org.json.JSONObject

/**
 * Reads a page of the YouTube Data API's lists ([kind] 0): the channel's own lists
 * (contentDetails.relatedPlaylists) and the user's playlists (snippet), each as a playlist whose
 * url is the list's id.
 */
@Suppress("UNUSED_PARAMETER")
class PlaylistParser(kind: Int) {
    /** The token of the next page, empty on the last one. */
    var nextPageToken = ""

    fun parse(data: String): ArrayList<Playlist> {
        val page = JSONObject(data)
        nextPageToken = page.optString("nextPageToken")
        val playlists = ArrayList<Playlist>()
        val items = page.optJSONArray("items") ?: return playlists
        for (i in 0 until items.length()) {
            val item = items.getJSONObject(i)
            val related = item.optJSONObject("contentDetails")?.optJSONObject("relatedPlaylists")
            if (related != null) {
                for (name in related.keys()) related.optString(name).takeIf { it.isNotEmpty() }?.let {
                    playlists.add(Playlist().apply { title = name; url = it })
                }
            }
            val snippet = item.optJSONObject("snippet") ?: continue
            playlists.add(Playlist().apply {
                title = snippet.optString("title")
                description = snippet.optString("description")
                thumbnail = snippet.optJSONObject("thumbnails")?.optJSONObject("default")?.optString("url") ?: ""
                url = item.optString("id")
            })
        }
        return playlists
    }
}
