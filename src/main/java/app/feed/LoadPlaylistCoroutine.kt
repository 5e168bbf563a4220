/*
 * Loads a playlist from url through PlaylistRepository on the caller's dispatcher, then runs
 * ShowGenreJob with it on the main dispatcher.
 */
package app.feed

import com.at.MainActivity

import app.repository.PlaylistRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadPlaylistCoroutine(activity: MainActivity, url: String, key: String, doSearch: Boolean) {
    val playlist = PlaylistRepository.loadPlaylist(activity, url, 152)
    
    withContext(Dispatchers.Main) { ShowGenreJob(activity, key, playlist, doSearch).run() }
}
