/*
 * Loads a category playlist for a genre code and mode from the repository in the caller's context,
 * then hands it to browseFolder on the main thread with the cache and force-refresh flags.
 */
package app.feed

import app.repository.PlaylistRepository
import com.at.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadCategoryJob(
    private val activity: MainActivity,
    private val genreCode: String,
    private val mode: Int,
    private val withCache: Boolean,
    private val forceRefresh: Boolean,
) {
    suspend fun run() {
        val playlist = PlaylistRepository.loadCategory(activity, genreCode, mode)

        withContext(Dispatchers.Main) {
            browseFolder(withCache, activity, genreCode, playlist, forceRefresh)
        }
    }
}
