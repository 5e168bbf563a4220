package app.download

/** Paths of media files as the media store knows them. */
object MediaPaths {
    /** The file of a [path] marked with "_T:_" and what follows it (a part of the file): the path before the mark. */
    fun resolveMarkedPath(path: String) = path.substringBefore("_T:_")

    fun escapeForQuery(text: String) = Paths.escapeSql(text)
}
