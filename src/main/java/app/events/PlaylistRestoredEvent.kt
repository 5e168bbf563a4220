package app.events

import app.feed.SearchResultsAdapter
import app.fetch.Playlist

/** Posted once a radio list's state is saved and its play position realigned. */
class PlaylistRestoredEvent(val playlist: Playlist, val adapter: SearchResultsAdapter)
