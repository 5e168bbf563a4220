package pages

import app.artist.Track

/** A page that lists [tracks] on their own. */
class TrackListPage(val tracks: List<Track>)
