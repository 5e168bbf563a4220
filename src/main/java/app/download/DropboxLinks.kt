package app.download

import app.dropbox.DropboxManager
import app.playback.tasks.ErrorReporter
import com.dropbox.core.DbxException

object DropboxLinks {
    /** A link that streams the Dropbox file [path] for a few hours; empty when signed out or on failure. */
    fun linkFor(path: String): String = try {
        DropboxManager.getInstance()?.files()?.getTemporaryLink(path)?.link ?: ""
    } catch (e: DbxException) {
        ErrorReporter.reportError(e, false)
        ""
    }
}
