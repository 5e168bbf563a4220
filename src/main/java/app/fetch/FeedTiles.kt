package app.fetch

import app.artist.Track
import app.download.CellItem

/** The tiles of [tracks] for a home shelf: name, image, kind and address of each. */
fun PlaylistUtils.toCellItems(tracks: List<Track>) =
    tracks.mapTo(ArrayList()) { CellItem(it.titleRes.toInt(), it.imageUrl, it.title, it.type, it.url) }

/**
 * [tracks] as feed tiles. A fixed tile made by createTrack holds its key (or nothing) as title
 * and its name as subtitle: its key becomes its type and its name its title.
 */
fun PlaylistUtils.prepareFeeds(tracks: List<Track>) = tracks.onEach {
    if (it.subtitle.isNotEmpty()) {
        it.type = it.title
        it.title = it.subtitle
    }
}
