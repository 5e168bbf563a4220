package listing

import app.artist.Track

/** A folder listing turned into tracks: the [tracks] of its files and the count of its [folders]. */
class ListingResult(val tracks: ArrayList<Track>, val folders: Int)
