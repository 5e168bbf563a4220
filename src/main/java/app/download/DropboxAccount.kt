package app.download

import app.browser.FileItem
import app.playback.tasks.ErrorReporter
import com.dropbox.core.DbxException
import com.dropbox.core.v2.DbxClientV2
import com.dropbox.core.v2.files.FolderMetadata
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/** The Dropbox account reached through the SDK client [dropbox]. */
class DropboxAccount(val dropbox: DbxClientV2) {

    /**
     * The entries of the Dropbox folder [path] ("/" is the root), page after page. A failure is
     * reported and ends the list.
     */
    fun folderEntries(path: String): Flow<FileItem> = flow {
        try {
            var page = dropbox.files().listFolder(if (path == "/") "" else path)
            while (true) {
                for (entry in page.entries) {
                    val type = if (entry is FolderMetadata) app.browser.FileType.FOLDER else app.browser.FileType.FILE
                    emit(FileItem(entry.name, entry.pathDisplay ?: "${path.trimEnd('/')}/${entry.name}", type))
                }
                if (!page.hasMore) break
                page = dropbox.files().listFolderContinue(page.cursor)
            }
        } catch (e: DbxException) {
            ErrorReporter.reportError(e, false)
        }
    }.flowOn(Dispatchers.IO)
}
