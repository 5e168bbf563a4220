package app.data

/** A playlist offered by the add-to-playlist dialog; entries with a [count] are listed last, in bold. */
class PlaylistEntry(val id: Long, val name: String, val count: Int)
