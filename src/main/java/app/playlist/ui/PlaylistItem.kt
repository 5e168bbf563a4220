package app.playlist.ui

/**
 * Where addTrackToPlaylist puts a track: a new playlist named [newPlaylistName], the playlist [id]
 * called [name], or, with id -1, out of the player's queue [playerQueueId].
 */
class PlaylistItem(
    val id: Long = -1,
    val name: String = "",
    val newPlaylistName: String = "",
    val playerQueueId: Long = -1,
)
