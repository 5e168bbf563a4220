package app.download

import com.dropbox.core.DbxException

class DropboxLoadLambda(val owner: ActionHelper, val key: String) {
    operator fun invoke(): FileType {
        // A Dropbox failure comes back as a FolderBrowser wrapping the exception rather than being
        // thrown.
        return try {
            LoadSuccess(owner.dropbox.files().getMetadata(key)!!)
        } catch (e: DbxException) {
            FolderBrowser(e)
        }
    }
}
