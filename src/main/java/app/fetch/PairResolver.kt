package app.fetch

/** Chains the pages of a list: from the page shown last ([current]) it fills [next], the page to load. */
interface PairResolver {
    suspend fun resolve(current: Playlist, next: Playlist): Any?
}
