package helpers

/** A stored track as a list row: its [key], row [id], [subtitle], [title] and [url]. */
class TrackItem(val key: String, val id: Int, val subtitle: String, val title: String, val url: String)
