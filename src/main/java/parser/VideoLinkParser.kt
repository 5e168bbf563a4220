package parser

import app.artist.Track
import app.download.ApiUrls
import app.download.ArtistInfo
import app.fetch.Playlist

/**
 * Reads list pages: every link to a video ("watch?v=" and its 11-character id) becomes a track
 * titled by the link's text.
 */
object VideoLinkParser {
    private val link = Regex("""<a[^>]+href="([^"]*watch\?v=([\w-]{11})[^"]*)"[^>]*>([^<]*)</a>""")

    /** Whether [url] is a list page this parser reads: a page on the base address. */
    fun isSupported(url: String) = url.startsWith(ApiUrls.baseUrl.value + "/")

    /** Adds the videos linked from [html] to [playlist], each once. */
    fun parse(html: String, playlist: Playlist) = parse(html, "", "", playlist)

    /** As above, for a page at [referer]: links back to that page are left out, relative ones resolved on [base]. */
    fun parse(html: String, base: String, referer: String, playlist: Playlist) {
        val known = playlist.tracks.mapTo(HashSet()) { it.id }
        for (match in link.findAll(html)) {
            val (href, id, text) = match.destructured
            val title = ArtistInfo.cleanName(text)
            val page = if (href.contains("://") || base.isEmpty()) href else base.trimEnd('/') + "/" + href.trimStart('/')
            if (title.isBlank() || (referer.isNotEmpty() && page == referer) || !known.add(id)) continue
            val (name, artist) = ArtistInfo.parseTitle(title)
            playlist.tracks.add(Track(title = name, artist = artist).apply {
                this.id = id
                url = id
                link = page
                thumbnail = ArtistInfo.thumbnail(id)
                source = 1
            })
        }
    }
}
