/*
 * Fetches one page of HTML for a keyword and turns each item marker in it into a Track, keeping
 * only tracks that pass ItemValidator. A single cursor, pos, walks the page from marker to marker,
 * and the name, id and title are read relative to it. If any tracks are kept, the page and
 * playlist go to VideoLinkParser before the list is returned.
 */
package app.fetch

import android.content.Context
import app.artist.Track
import app.download.ApiKeys
import app.download.ApiUrls
import app.download.ArtistInfo
import themes.ClientFactory
import java.util.Locale
import parser.VideoLinkParser
import parser.ItemValidator

suspend fun parseHtmlList(context: Context, keyword: String): ArrayList<Track> {
    val results = ArrayList<Track>()
    // Percent signs in the keyword are doubled so the String.format call below keeps them as
    // literal characters and fills only the base URL's own placeholder with page 1.
    val url = ApiKeys.buildBaseUrl() + keyword.replace("%", "%%")

    val html = ClientFactory.get().fetchResponse(
        context,
        String.format(Locale.US, url, 1),
        false,
        null
    )

    if (html.isEmpty()) return results

    val playlist = Playlist()
    var pos = 0

    while (true) {
        pos = html.indexOf(ApiKeys.itemMarker.value, pos)
        if (pos == -1) break
        // Stepping one past the marker makes the next indexOf find the following marker instead of
        // looping on the same one forever.
        pos++

        val nameStart = html.indexOf(">", pos) + 2
        val nameEnd = html.indexOf("<", nameStart)
        // The name is the text after the first '>' past the marker, skipping two characters, up to
        // the next '<', with spaces and control characters trimmed.
        val rawName = html.substring(nameStart, nameEnd).trim { it <= ' ' }

        val idx = html.indexOf(ApiUrls.dateMarker.value, nameStart)
        val dateStart = idx + ApiUrls.dateMarker.value.length
        // The id is always exactly the 11 characters that follow the date marker.
        val id = html.substring(dateStart, dateStart + 11)

        val thumbStart = html.indexOf(ApiKeys.linkMarker.value, pos)
        val titleStart = html.indexOf(">", thumbStart) + 1
        val titleEnd = html.indexOf("<", titleStart)
        val itemTitle = html.substring(titleStart, titleEnd)
        // An item with a blank title is skipped, but pos has already moved on, so scanning
        // continues with the next marker.
        if (itemTitle.isBlank()) continue

        val (rawAlbum, rawArtist) = ArtistInfo.splitName(rawName)
        val track = Track()
        track.url = id
        track.artist = ArtistInfo.cleanName(rawArtist)
        track.album = ArtistInfo.cleanName(rawAlbum)
        track.thumbnail = ArtistInfo.thumbnail(id)
        track.title = itemTitle
        track.source = 1
        track.id = id
        if (ItemValidator.isValid(track)) playlist.items.add(track)
    }

    if (playlist.hasItems()) {
        VideoLinkParser.parse(html, ApiUrls.refererUrl.value, ApiUrls.referer(), playlist)
    }

    // On a non-empty page, the playlist's items are returned even when none were kept, so results
    // is used only for an empty response.
    return playlist.items
}
