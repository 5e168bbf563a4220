package app.fetch

/** Work to do on a list screen's playlist once it is shown, such as loading its tracks. */
interface ActionSource {
    suspend fun execute(playlist: Playlist)
}
