package app.playlist.ui

/** Asks for the stored playlist called [name] to be loaded. */
class PlaylistUiEvent(val name: String)
