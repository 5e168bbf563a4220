package app.browser

/**
 * An entry of the folder browsers (device or cloud): a folder or a file at [path]. [trackId] is
 * the id of the track the file was resolved to, empty until then.
 */
class FileItem(val name: String, val path: String, val type: FileType) {
    var trackId = ""
    val kind get() = type
}
