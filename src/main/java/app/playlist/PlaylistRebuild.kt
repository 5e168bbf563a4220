/*
 * A suspending wrapper around owner.rebuild(). Callers invoke it from Dispatchers.IO.
 */
package app.playlist

suspend fun rebuildPlaylists (
    owner: PlaylistAdapter
) {

    owner.rebuild()

}
