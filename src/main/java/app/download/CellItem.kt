package app.download

/**
 * A tile of the home shelves: [title] under the image [imageUrl]; [type] says what a tap opens
 * (such as "radio", "more" or "top_by_country"), else the list at [url]. [nameRes] is the string
 * the tile stands for, -1 for none.
 */
class CellItem(val nameRes: Int, val imageUrl: String, val title: String, val type: String, val url: String = "")
