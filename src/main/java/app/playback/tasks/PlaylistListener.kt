package app.playback.tasks

import app.download.ResultListener
import app.fetch.Playlist

/** Receives the playlists of the user's YouTube account once they are loaded. */
interface PlaylistListener : ResultListener {
    fun onPlaylistsLoaded(playlists: List<Playlist>)
}
