/*
 * Loads a stored playlist and hands it to ResumePlaybackCoroutine. invoke reads the playlist by
 * path and index from PlaylistRepository on the caller's dispatcher and keys it by path. It then
 * switches to the main dispatcher. The private SessionSetupCoroutine helper builds the resume
 * step, passing source as its path and size as its position.
 */
package app.feed

import app.fetch.Playlist
import com.at.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.repository.PlaylistRepository

class OpenSessionCoroutine(
    private val activity: MainActivity,
    private val path: String,
    private val index: Int,
    private val title: String,
    private val size: Long,
    private val enabled: Boolean,
    private val maxItems: Int,
    private val shuffle: Boolean,
    private val repeat: Boolean,
    private val autoPlay: Boolean,
    private val source: String
) {
    suspend operator fun invoke() {
        val playlist = PlaylistRepository.loadPlaylist(activity, path, index)
        playlist.setKey(path)
        // The resume step sets the toolbar and shows fragments, which Android requires on the main
        // thread.
        withContext(Dispatchers.Main) {
            SessionSetupCoroutine(title, playlist, size, enabled, maxItems, shuffle, repeat, autoPlay, source).invoke()
        }
    }

    /** Shows [playlist] on this activity as ResumePlaybackCoroutine does, from [source] at [size]. */
    @Suppress("FunctionName", "UNUSED_PARAMETER")
    private fun SessionSetupCoroutine(
        title: String, playlist: Playlist, size: Long, enabled: Boolean, maxItems: Int,
        shuffle: Boolean, repeat: Boolean, autoPlay: Boolean, source: String,
    ) = ResumePlaybackCoroutine(activity, title, playlist, source, size, shuffle, repeat, autoPlay)
}
