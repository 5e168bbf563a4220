package app.feed

import app.artist.Track

/** Appends [tracks] to the list [adapter] shows and redraws it. */
class AddTracksCoroutine(private val adapter: SearchResultsAdapter, private val tracks: List<Track>) {
    fun run() {
        adapter.searchState.tracks.addAll(tracks)
        NotifyListChangedJob(adapter.searchState, adapter).run()
    }
}
