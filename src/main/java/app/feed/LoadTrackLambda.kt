package app.feed

import com.at.MainActivity
import app.artist.Track
import h7.PlaylistRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The fetch runs in the caller's context. Only showing the result, with the original track and
 * title, switches to Main.
 */
val loadTrackLambda: suspend MainActivity.(Track, String) -> Unit = {
        track, title ->
    val playlist = PlaylistRepository.fetchPlaylist(this, title, 151)
    withContext(Dispatchers.Main, ShowPlaylistTask(this, track, playlist, title))
}
