/*
 * Loads the playlist named by query, runs SearchPageLoader over it, then stores the first track's
 * author handle in ref and hands ref and that track to RadioArtistLauncher on the main dispatcher.
 */
package app.artist

import app.links.SearchPageLoader
import app.repository.PlaylistRepository
import app.share.AuthorHandleLoader
import com.at.MainActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class TrackLoadCoroutine(
    private val activity: MainActivity,
    private val query: String,
    private val hostActivity: MainActivity,
    private val ref: Ref.ObjectRef<String>,
) {
    suspend fun run() {
        val playlist = PlaylistRepository.instance.load(activity, query, 100)
        withContext(Dispatchers.IO) {
            // Runs before the empty check, so it also receives playlists with no tracks.
            SearchPageLoader(hostActivity, playlist, query).run()
        }
        if (!playlist.hasTracks())
            return
        val track = playlist.tracks[0]
        // ref must be filled here, before the launcher reads it.
        ref.element = withContext(Dispatchers.IO) {
            AuthorHandleLoader(track.url).load()
        }
        withContext(Dispatchers.Main) {
            RadioArtistLauncher(ref, track, hostActivity)(this)
        }
    }
}
