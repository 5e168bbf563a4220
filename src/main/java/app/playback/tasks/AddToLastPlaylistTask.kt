package app.playback.tasks

import app.artist.Track
import app.playlist.ui.PlaylistItem
import com.at.MainActivity
import com.at.components.options.Options
import kotlinx.coroutines.CoroutineScope

/** Adds [track] to the playlist a track was added to last, [playlistName]. */
class AddToLastPlaylistTask(
    private val activity: MainActivity,
    private val track: Track,
    private val playlistName: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) =
        addTrackToPlaylist(activity, track, PlaylistItem(Options.lastModifiedPlaylistId, playlistName))
}
