package app.artist

/** Returns the index of the first item that matches [track], or -1 when none does. */
internal class FindFirstMatchingIndex(private val items: List<Track>, private val track: Track) {
    suspend fun run(): Int {
        // An empty identity key never matches, so such a track always gives -1.
        items.indices.forEach { i ->
            if (track.identityKey().isNotEmpty() && items[i].canMatch() && track.identityKey() == items[i].identityKey()) return i
        }
        return -1
    }
}
