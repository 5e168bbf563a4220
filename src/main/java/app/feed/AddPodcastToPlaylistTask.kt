package app.feed

import app.artist.Track

/** Stores the episodes of the podcast [track] belongs to as a playlist of their own. */
class AddPodcastToPlaylistTask(track: Track) : AddArtistToPlaylistTask(track.album.ifBlank { track.author })
