/*
 * Loads the playlist for the first of four configured new-music sources, then on the main thread
 * opens the new-music screen with all four sources.
 */
package app.feed

import app.download.ApiUrls
import app.repository.PlaylistRepository
import com.at.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadDefaultPlaylistsLambda(private val activity: MainActivity) {

    suspend fun run() {
        val playlists = listOf(
            ApiUrls.firstNewMusicSource.value,
            ApiUrls.secondNewMusicSource.value,
            ApiUrls.thirdNewMusicSource.value,
            ApiUrls.fourthNewMusicSource.value,
        )
        val playlist = PlaylistRepository.loadPlaylist(
            activity, playlists.first()
        ).apply {
            // A loaded playlist with id -1 is named after the first source and given source type
            // 100.
            if (id == -1L) {
                setName(playlists.first())
                sourceType = 100
            }
        }
        withContext(Dispatchers.Main) {
            NewMusicOfTodayLambda(
                activity, playlist, playlists
            ).run()
        }
    }
}
