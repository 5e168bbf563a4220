package app.fetch

import app.artist.Track

/** A list of tracks with what describes it: title, source url, kind and refresh state. */
class Playlist(tracks: Collection<Track> = emptyList(), var genreId: String = "") : Iterable<Track> {
    var tracks = ArrayList(tracks)

    /** -1 until the playlist is stored. */
    var id = -1L
    var title = ""
    var subtitle = ""
    var description = ""
    var thumbnail = ""
    var type = ""
    var url = ""
    var query = ""
    var searchTerm = ""
    var status = ""
    var flags = 0
    var position = 0
    var trackCount = 0
    var loadMode = 0
    var refreshInterval = 0L

    /** When the source last changed (-1 unknown), and how long a fetched copy stays fresh. */
    var lastUpdated = -1L
    var cacheDuration = 0L

    /** How the next pages are fetched; 100 to 102 wait before each one. */
    var loadState by this::loadMode
    var sourceType by this::loadMode

    /** The address the list is fetched from and stored under. */
    var code by this::url
    fun setKey(key: String) { url = key }
    fun setPath(path: String) { url = path }
    fun setSource(source: String?) { url = source.orEmpty() }
    fun setSuffix(suffix: String) { url = suffix }
    fun setName(name: String) { title = name }
    var startIndex by this::position
    var endMarker by this::status
    var lastSearchTerm by this::searchTerm
    var genreCode by this::genreId
    var timeout by this::cacheDuration
    var expiry by this::cacheDuration
    var cacheTtl by this::cacheDuration
    var tracksTimeout by this::cacheDuration

    /** The tracks, as the entries a genre page shows above its own tracks. */
    val feeds get() = tracks

    var items
        get() = tracks
        set(value) { tracks = value }
    val topFeeds get() = tracks
    val name get() = title
    val isValid get() = tracks.isNotEmpty()

    /** The list comes with pictures: it has a cover of its own. */
    val artwork get() = thumbnail.isNotEmpty()

    override fun iterator() = tracks.iterator()
    fun isLoaded() = tracks.isNotEmpty()
    fun hasTracks() = tracks.isNotEmpty()
    fun hasItems() = tracks.isNotEmpty()
    fun isEmpty() = tracks.isEmpty()
    fun isEmptyPlaylist() = isEmpty()
    fun needsUpdate() = tracks.isEmpty() || lastUpdated == -1L || System.currentTimeMillis() - lastUpdated > cacheDuration

    fun updateSearchTerm(term: String) {
        searchTerm = term
        query = term
    }
}
