package j7

/** Posted once a bookmark of the playing track has been added. */
class BookmarkAddedEvent
