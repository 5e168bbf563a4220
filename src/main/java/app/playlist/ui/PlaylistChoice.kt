package app.playlist.ui

/** A row of the add-to-playlist dialog: the playlist [id] titled [title]; [kind] "p" marks a playlist with a count. */
class PlaylistChoice(val title: String, val kind: String, val id: Long)
