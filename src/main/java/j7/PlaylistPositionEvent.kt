package j7

/** Posted on each return to the main screen while the queue has a saved position, so lists can show it. */
class PlaylistPositionEvent
