package app.event

/** Posted by PlayerService each time a track starts playing. */
class PlayerStartPlayingEvent
