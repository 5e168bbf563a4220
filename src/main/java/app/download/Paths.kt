package app.download

/** File names and paths of tracks. */
object Paths {
    /** The extension of the file named in [path] with its dot, as written (".mp3"), or "". */
    fun extension(path: String): String {
        val name = path.substringAfterLast('/')
        val dot = name.lastIndexOf('.')
        return if (dot <= 0) "" else name.substring(dot)
    }

    /** The file name of [path] without its extension. */
    fun displayName(path: String) = path.substringAfterLast('/').removeSuffix(extension(path))

    /** [text] for a quoted SQL string literal: each quote doubled. */
    fun escapeSql(text: String) = text.replace("'", "''")
}
