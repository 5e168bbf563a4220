package app.playlist

/** Posted on the EventBus once loadPlaylist has read a playlist from the database. */
class PlaylistLoadedEvent
